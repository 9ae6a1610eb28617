/*
 * Shows a controller as a modal dialog over a half-transparent black background. On first layout
 * the controller gets its own nested PresenterStackView, with the enclosing stack as parent,
 * inside a DialogContainer that centers it at 80% of the available size. A touch-down reaching the
 * container, or a back press the inner stack leaves unhandled, dismisses the dialog unless
 * setUserDismissEnabled(false) was called. Flag 0x20000 makes the layout leave out the part of the
 * window outside the visible display frame and slide the content when that part changes; flag
 * 0x10000 lets the content choose its own height.
 */
package com.jalrenor.navigation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.utils.AdvancedGestureDetector;

public class DialogPresenter extends GroupController {
	private final Controller controller;
	private PresenterStackView stackView;

	private boolean userDismissEnabled;

	public DialogPresenter(Controller controller) {
		this(controller, 8);
	}

	public DialogPresenter(Controller controller, int flags) {
		// Bit 1 is always added to the caller's flags.
		super(flags | 1);
		this.controller = controller;
		// Half-transparent black (0x80000000). DialogSlideAnimator reads this ColorDrawable to fade it
		// in and out.
		setBackgroundColor(Integer.MIN_VALUE);
		userDismissEnabled = true;
	}

	@Override
	protected void onFirstLayout() {
		super.onFirstLayout();

		// getContainerPresenterStackView returns null until this runs.
		stackView = new PresenterStackView(getContext(),
				controller, null, getPresenterStackView()
		);
		setView(new DialogContainer(stackView));
	}

	@Override
	protected final PresenterStackView getContainerPresenterStackView() {
		return stackView;
	}

	public Controller getController() {
		return controller;
	}

	@Override
	protected TransitionAnimator getDefaultAnimator() {
		return new DialogSlideAnimator();
	}

	@Override
	public boolean onBackPressed() {
		// The inner stack handles back first. If it does not and the dialog can pop, it is
		// dismissed. With dismissal off, a back the inner stack does not take is consumed without
		// action.
		if (!super.onBackPressed() && userDismissEnabled) {
			// Returning false when the dialog cannot pop leaves the back press to whoever called
			// this.
			if (canPop()) {
				dismiss();
			} else {
				return false;
			}
		}

		return true;
	}

	public void setUserDismissEnabled(boolean userDismissEnabled) {
		this.userDismissEnabled = userDismissEnabled;
	}

	/**
	 * Sizes and centers the nested stack, tracks the hidden bottom part of the window in
	 * lastOffset, and turns touch-downs on itself into dismissals.
	 */
	private class DialogContainer extends ViewGroup {
		private final View content;
		private ValueAnimator animator;
		/**
		 * Hidden height used in the previous layout; starts at 0.
		 */
		private int lastOffset;
		private AdvancedGestureDetector gestureDetector;

		public DialogContainer(View content) {
			super(content.getContext());
			this.content = content;
			addView(content);

			AdvancedGestureDetector.TapListener gestureListener = new AdvancedGestureDetector.TapListener() {
				@Override
				public boolean onDown(Point point) {
					// The down event is consumed even when dismissal is off.
					if (userDismissEnabled) {
						dismiss();
					}

					return true;
				}
			};

			gestureDetector = new AdvancedGestureDetector(getContext(), gestureListener, null, null);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			int childWidth = content.getMeasuredWidth(),
					childHeight = content.getMeasuredHeight();

			int offset;
			if ((getFlags() & 0x20000) != 0) {
				Rect frame = new Rect();
				getWindowVisibleDisplayFrame(frame);
				// Example: height 1920 with a visible frame 1200 tall gives offset 720; a 1000px
				// child then gets top (1920 - 1000 - 720) / 2 = 100.
				offset = height - frame.height();
			} else {
				offset = 0;
			}

			int childLeft = (width - childWidth) / 2;
			int childTop = (height - childHeight - offset) / 2;

			content.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

			// A change of offset moves the centered child by half the change, so the child is
			// shifted back by delta / 2 and animated to 0. Example: offset 0 to 720 moves the top
			// up 360; translation starts at +360, so the child first stays in place, then slides
			// up.
			if (lastOffset != offset) {
				int delta = offset - lastOffset;
				lastOffset = offset;

				if (animator != null) {
					// cancel also fires onAnimationEnd, which zeroes the translation before the
					// new start value is applied below.
					animator.cancel();
				}

				content.setTranslationY(delta / 2);

				animator = ValueAnimator.ofInt(delta / 2, 0);
				int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
				animator.setDuration(duration);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int translation = (Integer) animation.getAnimatedValue();
						content.setTranslationY(translation);
					}
				});

				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						content.setTranslationY(0);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});

				animator.start();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);

			// Example: a 1080x1920 spec gives the content 864 wide and 1536 tall; with 720px
			// hidden, the height becomes 816.
			int availableWidth = (int) (width * 0.8f);
			int availableHeight = (int) (height * 0.8f);

			boolean wrapHeight = (getFlags() & 0x10000) != 0;

			if ((getFlags() & 0x20000) != 0) {
				Rect frame = new Rect();
				getWindowVisibleDisplayFrame(frame);
				availableHeight -= (height - frame.height());
			}

			content.measure(
					MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(availableHeight, wrapHeight ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY)
			);

			// The container always fills its whole spec so it can catch touches around the dialog.
			setMeasuredDimension(width, height);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return gestureDetector.dispatchTouchEvent(ev);
		}
	}
}
