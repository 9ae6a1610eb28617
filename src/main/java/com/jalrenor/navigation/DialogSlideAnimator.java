package com.jalrenor.navigation;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;

/**
 * Dialog transition: the content slides up from below while the background fades in. Dismiss
 * reverses both.
 */
public class DialogSlideAnimator extends PositionAnimator {

	/**
	 * Reset on every applyTransition to the content controller of the dialog being animated.
	 */
	private Controller controller;


	@Override
	protected final void applyTransition() {
		// The dialog shown is the last of the target controllers
		DialogPresenter dialogPresenter = (DialogPresenter) getToControllers().getLast();

		TransitionAnimator.TransitionType type = getType();

		// The controller that shows the content
		controller = dialogPresenter.getController();

		// The content starts a full presenter height below its place, outside its parents' bounds,
		// so their clipping must be off for it to show while sliding.
		unclipParents(controller, dialogPresenter.getPresenterStackView());

		// The presenter's background must be a ColorDrawable, as set by DialogPresenter through
		// setBackgroundColor.
		int backgroundColor =
				((ColorDrawable) dialogPresenter.getBackground()).getColor();

		// The background fades
		ColorTarget colorTarget = new ColorTarget();
		colorTarget.view = dialogPresenter;
		// color is the value the presenter background gets back when the transition ends.
		colorTarget.color = backgroundColor;

		// The content slides
		PositionTarget positionTarget = new PositionTarget();
		positionTarget.view = controller;

		// Other transition types leave the start and end points unset.
		if (type == TransitionAnimator.TransitionType.Present) {
			// configure color
			colorTarget.fromColor = Color.TRANSPARENT;
			colorTarget.toColor = backgroundColor;
			// configure target
			positionTarget.from = new Point(
					controller.getLeft(),
					controller.getTop() + dialogPresenter.getHeight()
			);
			// The end point is the laid-out place. E.g. content top 300 and presenter height 1200
			// give a start at y 1500, so the content climbs 1200 px with x unchanged.
			positionTarget.to = new Point(
					controller.getLeft(),
					controller.getTop()
			);

		} else if (type == TransitionAnimator.TransitionType.Dismiss) {
			// configure color
			colorTarget.fromColor = backgroundColor;
			// The fade reverses: from the presenter's colour to fully transparent.
			colorTarget.toColor = Color.TRANSPARENT;
			// configure target
			positionTarget.from = new Point(
					controller.getLeft(),
					controller.getTop()
			);
			// Mirrors Present: with top 300 and height 1200 the content falls from y 300 to 1500.
			positionTarget.to = new Point(
					controller.getLeft(),
					controller.getTop() + dialogPresenter.getHeight()
			);
		}

		// Both targets are driven by the same fraction, so the fade and the slide stay in step.
		addColorTarget(colorTarget);
		addPositionTarget(positionTarget);
	}
}
