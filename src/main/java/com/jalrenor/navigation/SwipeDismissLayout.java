/*
 * Holds a DismissibleView as a side panel that slides in from the left over a dimming scrim. It
 * leaves by swipe, fling, a tap to the right of it, or its own dismiss call. Its position is the
 * content frame's x, from -maxOffset (hidden) to 0 (open); setOffset clamps it and fades the scrim
 * to match. Animations run on a Scroller stepped by dispatchDraw, which invalidates until the
 * scroll ends and then posts the settle callback to the main looper. The first draw slides the
 * panel open, and a close that finishes uncancelled reports onSwipeDismissed so the owner can
 * remove it.
 */
package com.jalrenor.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.jalrenor.selection.BaseAnimationView;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.ViewFrame;
import com.jalrenor.utils.AdvancedGestureDetector;
import com.jalrenor.utils.MainLooperHandler;

public class SwipeDismissLayout extends BaseAnimationView {
	private final OnSwipeDismissedListener listener;
	private final ContainerFrame content;

	private AdvancedGestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * screenWidth is the shorter display side, so sizes don't change with orientation; maxOffset,
	 * 85% of it, is both the panel width and the hidden offset, and stays 0 until layoutPanel
	 * runs.
	 */
	private int viewWidth, viewHeight, maxOffset, screenWidth;
	/**
	 * The running animation's callback; it is taken and cleared before it is called, so it runs at
	 * most once, with cancelled true when cancelScroll stops the animation.
	 */
	private SettleCallback settleCallback;
	/**
	 * laidOut makes only the first layout place the panel hidden; started makes only the first
	 * draw open it; flinging, set by a tap outside, makes onFling ignore flings until the next
	 * touch-down.
	 */
	private boolean laidOut, started, flinging;

	private final int settleSpeed, minFlingSpeed;

	public SwipeDismissLayout(final Context context, DismissibleView view, OnSwipeDismissedListener listener) {
		super(context);

		content = view;
		this.listener = listener;
		addView(view);
		// The panel's own dismiss call becomes an animated close here.
		view.setListener(new DismissibleView.DismissListener() {
			@Override
			public void onDismissed(DismissibleView sender) {
				dismiss();
			}
		});

		AdvancedGestureDetector.TapListener gestureListener = new AdvancedGestureDetector.TapListener() {
			@Override
			public boolean onDown(Point point) {
				return SwipeDismissLayout.this.onDown(point);
			}

			@Override
			public boolean onTap(Point point) {
				return onTapOutside(point);
			}
		};
		AdvancedGestureDetector.ScrollListener scrollListener = new AdvancedGestureDetector.ScrollListener() {
			@Override
			public void onFling(int vx, int vy, Point point) {
				SwipeDismissLayout.this.onFling(vx, vy, point);
			}

			@Override
			public boolean onScroll(int dx, int dy, Point point) {
				return SwipeDismissLayout.this.onScroll(dx, dy, point);
			}
		};

		gestureDetector = new AdvancedGestureDetector(getContext(), gestureListener, scrollListener, null);
		screenWidth = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		// A fling must cover one screen width per second to count as fast.
		minFlingSpeed = screenWidth;
		// In px/s: a 1080px side gives 3600.
		settleSpeed = Math.round((screenWidth / 300.0f) * 1000);
	}

	// Semi-transparent black scrim that fades as the panel slides out
	private void applyScrimAlpha(int offset) {
		int r = Color.red(Integer.MIN_VALUE);
		int g = Color.green(Integer.MIN_VALUE);
		int b = Color.blue(Integer.MIN_VALUE);
		int startA = Color.alpha(Integer.MIN_VALUE);
		// Progress is 1 at offset 0 and 0 at -maxOffset. Example: maxOffset 918, offset -459 gives
		// 0.5, so the alpha goes from 128 to 64.
		float progress = 1f + ((float) offset) / maxOffset;
		int a = Math.round(startA * progress);
		setBackgroundColor(Color.argb(a, r, g, b));
	}

	private boolean onDown(Point point) {
		flinging = false;
		// A new touch stops any running animation; cancelScroll reports it as cancelled, so a
		// pending close does not report dismissal.
		cancelScroll();
		return true;
	}

	private void onFling(int vx, int vy, Point p) {
		if (!flinging) {
			ViewFrame layoutParams = getFrame(content);
			int targetOffset, speed;
			// Vertical flings, or flings slower than minFlingSpeed px/s, settle to the nearer side:
			// open if more than half is showing. Fast horizontal flings follow their direction.
			if (Math.abs(vy) > Math.abs(vx) || Math.abs(vx) < minFlingSpeed) {
				// Example: maxOffset 918, x = -400 is above -459, so a slow fling settles open.
				targetOffset = layoutParams.x > (-maxOffset / 2) ?
						0 : -maxOffset;
				speed = settleSpeed;
			} else {
				targetOffset = (vx > 0) ? 0 : -maxOffset;
				speed = Math.abs(vx);
			}

			// Only a close gets a callback, and it reports dismissal only if it finishes
			// uncancelled.
			animateTo(targetOffset, speed, targetOffset < 0 ? new SettleCallback() {
				@Override
				public void onFinished(boolean cancelled) {
					if (!cancelled) {
						listener.onSwipeDismissed();
					}
				}
			} : null);
		}
	}

	private boolean onScroll(int dx, int dy, Point p) {
		// Moves that are mostly horizontal drag the panel by dx; vertical ones are consumed
		// without moving it.
		if (Math.abs(dx) >= Math.abs(dy)) {
			setOffset(getFrame(content).x + dx);
		}
		return true;
	}

	private boolean onTapOutside(Point p) {
		// A tap right of the open panel's width closes it.
		if (p.x > maxOffset) {
			flinging = true;
			animateTo(-maxOffset, settleSpeed, new SettleCallback() {
				@Override
				public void onFinished(boolean cancelled) {
					if (!cancelled) {
						listener.onSwipeDismissed();
					}
				}
			});
		}
		return true;
	}

	private void setOffset(int offset) {
		ViewFrame layoutParams = getFrame(content);
		layoutParams.x = offset;
		if (layoutParams.x < -maxOffset) {
			layoutParams.x = -maxOffset;
		} else if (layoutParams.x > 0) {
			layoutParams.x = 0;
		}

		setFrame(content, layoutParams);
		applyScrimAlpha(layoutParams.x);
	}

	private void animateTo(int newOffset, int speed, SettleCallback callback) {
		settleCallback = callback;

		ViewFrame layoutParams = getFrame(content);
		// The distance is measured from the current x, so a close started halfway takes half as
		// long.
		int distance = newOffset - layoutParams.x;
		// The scroll time is |distance| * 1000 / speed ms. For example, 918px
		// at 3600 px/s takes about 255 ms. A fling passes |vx|, so the panel moves at the fling's
		// speed.
		int durationMs = Math.round((Math.abs(distance) / (float) speed) * 1000);
		scroller = new Scroller(getContext(),
				new LinearInterpolator()
		);
		// Only x is animated; y stays 0.
		scroller.startScroll(layoutParams.x, 0, distance, 0, durationMs);
		invalidate();
	}

	private void layoutPanel() {
		// Nothing is placed until both sizes are non-zero.
		if (viewWidth == 0 || viewHeight == 0) {
			return;

		} else {
			maxOffset = Math.round(screenWidth * 0.85f);

			// The first layout places the panel hidden so the first draw can slide it in; later
			// size changes place it open.
			int offset = laidOut ? 0 : -maxOffset;
			ViewFrame layoutParams = getFrame(content);
			layoutParams.set(offset, 0, maxOffset, viewHeight);
			setFrame(content, layoutParams);

			applyScrimAlpha(offset);
			laidOut = true;
		}
	}

	public final void dismiss() {
		// Closes from wherever the panel is at the time.
		animateTo(-maxOffset, settleSpeed, new SettleCallback() {
			@Override
			public void onFinished(boolean cancelled) {
				if (!cancelled) {
					listener.onSwipeDismissed();
				}
			}
		});
	}

	private void settleOpen() {
		animateTo(0, settleSpeed, null);
	}

	public void cancelScroll() {
		if (scroller != null) {
			scroller.forceFinished(true);
			scroller = null;

			if (settleCallback != null) {
				final SettleCallback callback = settleCallback;
				settleCallback = null;
				callback.onFinished(true);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// The first draw comes after layoutPanel has set x to -maxOffset, so this slides the panel
		// open.
		if (!started) {
			settleOpen();
			started = true;
		}

		if (scroller != null) {
			// After the scroll ends the scroller stays set, so later draws come back here, but the
			// callback is already cleared. Posting runs it after this draw pass rather than inside
			// it.
			if (!scroller.computeScrollOffset()) {
				if (settleCallback != null) {
					final SettleCallback callback = settleCallback;
					settleCallback = null;

					MainLooperHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFinished(false);
						}
					});
				}
			} else {
				setOffset(
						scroller.getCurrX()
				);
				invalidate();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The non-short-circuit | lets the gesture detector see every event, even one a child
		// consumed.
		return super.dispatchTouchEvent(ev) | gestureDetector.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);

		boolean newSizeSpecs = (w != viewWidth || h != viewHeight);
		// Only a size change cancels the animation and lays the panel out again; the cancel means
		// a close in progress does not report dismissal.
		if (newSizeSpecs) {
			cancelScroll();

			viewWidth = w;
			viewHeight = h;

			layoutPanel();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public interface OnSwipeDismissedListener {
		void onSwipeDismissed();
	}

	private interface SettleCallback {

		void onFinished(boolean cancelled);
	}
}
