package com.jalrenor.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * One-shot observer of a view's next layout pass: onLaidOut once the view is laid out, then
 * onBeforeDraw just before it is next drawn. Transitions use it to set up on the laid-out size and
 * then run. Both are called once, onLaidOut always first.
 */
public class LayoutObserver<T extends View> {

    public interface Listener<T extends View> {
        void onLaidOut(T view);

        void onBeforeDraw(T view);
    }

    private final T view;
    private final Listener<T> listener;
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
            listener.onBeforeDraw(view);
            return true;
        }
    };

    public LayoutObserver(T view, Listener<T> listener) {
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
            listener.onLaidOut(view);
        }
    }
}
