/*
 * For each target controller, adds one PositionTarget between its laid-out spot and the spot one
 * width to its right, and PositionAnimator slides between them. E.g. width 1080 at left 0: present
 * moves from x 1080 to 0, dismiss from 0 to 1080.
 */
package com.jalrenor.navigation;

import android.graphics.Point;

/**
 * Slides the target controllers horizontally by their own width: a present comes in from the
 * right, a dismiss leaves to the right.
 */
public class PushAnimator extends PositionAnimator {

    @Override
    protected void applyTransition() {
        for (Controller controller : getToControllers()) {
            PositionTarget target = new PositionTarget();
            target.view = controller;
            Point shown = new Point(controller.getLeft(), controller.getTop());
            Point aside = new Point(controller.getLeft() + controller.getWidth(),
                    controller.getTop());
            // Every type other than Present runs as a dismiss.
            boolean present = getType() == TransitionType.Present;
            target.from = present ? aside : shown;
            target.to = present ? shown : aside;
            addPositionTarget(target);
        }
    }
}
