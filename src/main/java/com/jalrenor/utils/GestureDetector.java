package com.jalrenor.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * One-shot observer of a view's next layout pass: onSwipeStart once the view is laid out, then
 * onSwipeEnd just before it is next drawn. Transitions use it to set up on the laid-out size and
 * then run. Both are called once, start always first.
 */
public class GestureDetector<T extends View> {

    public interface GestureListener {
        void onSwipeStart(View view);

        void onSwipeEnd(View view);
    }

    private final T view;
    private final GestureListener listener;
    private boolean started;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            start();
        }
    };

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            start();
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            listener.onSwipeEnd(view);
            return true;
        }
    };

    public GestureDetector(T view, GestureListener listener) {
        this.view = view;
        this.listener = listener;
        // Registered now even when the view is not attached: its observer joins the window's on
        // attach.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    private void start() {
        if (!started) {
            started = true;
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            listener.onSwipeStart(view);
        }
    }
}
