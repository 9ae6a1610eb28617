package com.jalrenor.navigation;

import android.graphics.Point;

import java.util.LinkedList;

/**
 * Slides the target controllers vertically by their own height.
 */
public class SlideAnimator extends PositionAnimator {

    @Override
    protected void applyTransition() {
        LinkedList<Controller> controllers = getToControllers();
        TransitionType type = getType();

        for (Controller controller : controllers) {
            PositionTarget target = new PositionTarget();
            target.view = controller;
            // Present starts one full height below the final spot: height 800 at top 0 moves from
            // y 800 to 0. Dismiss moves the other way.
            if (type == TransitionAnimator.TransitionType.Present) {
                target.from = new Point(controller.getLeft(),
                        controller.getTop() + controller.getHeight());
                target.to = new Point(controller.getLeft(), controller.getTop());
            } else if (type == TransitionAnimator.TransitionType.Dismiss) {
                target.from = new Point(controller.getLeft(), controller.getTop());
                target.to = new Point(controller.getLeft(), controller.getTop()
                        + controller.getHeight());
            }

            addPositionTarget(target);
        }
    }
}
