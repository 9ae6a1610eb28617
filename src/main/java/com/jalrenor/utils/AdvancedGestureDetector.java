/*
 * Wraps android.view.GestureDetector and turns its callbacks into TapListener and ScrollListener
 * calls with whole-pixel points. The scrolling flag is set by the first onScroll and cleared on
 * down and on a fling. It lets dispatchTouchEvent send onFling(0, 0) on up or cancel when the
 * android detector reported no fling, so each drag ends in exactly one onFling. Long press is off,
 * so holding still and then moving still counts as a drag. Callers must pass every touch event
 * through dispatchTouchEvent.
 */
package com.jalrenor.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * Taps, drags and flings from a stream of touch events, with positions in the view's coordinates.
 * Every drag ends in onFling, with zero velocity when the finger was lifted slowly, so a listener
 * can settle what it dragged.
 */
public class AdvancedGestureDetector {

    /**
     * onDown answers whether the gesture is wanted; without it nothing more arrives.
     */
    public abstract static class TapListener {
        public boolean onDown(Point point) {
            return false;
        }

        public boolean onTap(Point point) {
            return false;
        }
    }

    public interface ScrollListener {
        /**
         * dx and dy are the finger's movement since the last call.
         */
        boolean onScroll(int dx, int dy, Point point);

        /**
         * vx and vy are in pixels per second.
         */
        void onFling(int vx, int vy, Point point);
    }

    private final android.view.GestureDetector detector;
    private final TapListener tapListener;
    private final ScrollListener scrollListener;
    /**
     * True from the first onScroll of a gesture until its fling, its up or its cancel.
     */
    private boolean scrolling;

    /**
     * Either listener may be null. The handler is the android GestureDetector's (null: the current
     * thread's looper).
     */
    public AdvancedGestureDetector(Context context, TapListener tapListener, ScrollListener scrollListener, Handler handler) {
        this.tapListener = tapListener;
        this.scrollListener = scrollListener;
        detector = new android.view.GestureDetector(context, new android.view.GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // With no tap listener the down is declined.
                return tapListener != null && tapListener.onDown(pointOf(e));
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return tapListener != null && tapListener.onTap(pointOf(e));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scrollListener == null) {
                    return false;
                }
                // Example: the finger moves 10 px right, distanceX is −10, and onScroll gets dx =
                // +10.
                scrolling = true;
                // The android detector reports the distance moved back, from the new point to the
                // last one.
                return scrollListener.onScroll(Math.round(-distanceX), Math.round(-distanceY), pointOf(e2));
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (scrollListener == null) {
                    return false;
                }
                // Cleared before the call so the up that follows does not send a second onFling.
                scrolling = false;
                scrollListener.onFling(Math.round(velocityX), Math.round(velocityY), pointOf(e2));
                return true;
            }
        }, handler);
        // A long press would end the gesture, so a drag after holding still would do nothing.
        detector.setIsLongpressEnabled(false);
    }

    private static Point pointOf(MotionEvent e) {
        return new Point(Math.round(e.getX()), Math.round(e.getY()));
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Reset on each down so a gesture that was cut short leaves no stale drag.
            scrolling = false;
        }
        // The android detector runs first, so a real fling has already cleared scrolling before
        // the check below.
        boolean handled = detector.onTouchEvent(ev);
        // A drag the android detector did not count as a fling ends here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
            scrolling = false;
            // The listener is non-null here, because scrolling is only set in onScroll after its
            // null check.
            scrollListener.onFling(0, 0, pointOf(ev));
            handled = true;
        }
        return handled;
    }
}
