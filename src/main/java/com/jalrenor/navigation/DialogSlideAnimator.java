package com.jalrenor.navigation;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;

/**
 * Dialog transition: the content slides up from below while the background fades in. Dismiss
 * reverses both.
 */
public class DialogSlideAnimator extends PositionAnimator {

	private Controller controller;


	@Override
	protected final void applyTransition() {
		// 显示的应该是piles最后一个DialogPresenter对象
		DialogPresenter dialogPresenter = (DialogPresenter) getToControllers().getLast();

		TransitionAnimator.TransitionType type = getType();

		// 负责展示内容
		controller = dialogPresenter.getController();

		unclipParents(controller, dialogPresenter.getPresenterStackView());

		// The presenter's background must be a ColorDrawable, as set by DialogPresenter through
		// setBackgroundColor.
		int backgroundColor =
				((ColorDrawable) dialogPresenter.getBackground()).getColor();

		// 背景渐变过程
		ColorTarget colorTarget = new ColorTarget();
		colorTarget.view = dialogPresenter;
		colorTarget.color = backgroundColor;

		// 位移动画
		PositionTarget positionTarget = new PositionTarget();
		// 内容view位移相关内容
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
			positionTarget.to = new Point(
					controller.getLeft(),
					controller.getTop()
			);

		} else if (type == TransitionAnimator.TransitionType.Dismiss) {
			// configure color
			colorTarget.fromColor = backgroundColor;
			colorTarget.toColor = Color.TRANSPARENT;
			// configure target
			positionTarget.from = new Point(
					controller.getLeft(),
					controller.getTop()
			);
			positionTarget.to = new Point(
					controller.getLeft(),
					controller.getTop() + dialogPresenter.getHeight()
			);
		}

		addColorTarget(colorTarget);
		addPositionTarget(positionTarget);
	}
}
