/*
 * Base for slide and fade transitions. onStart clears the targets, lets the subclass add position
 * and colour targets in applyTransition, and applies fraction 0 at once. onAnimate then runs a
 * ValueAnimator from 0 to 1 and applies each fraction to every target. On a natural end or on
 * finish, applyEnd resets translations, restores colours and clears the lists. Positions are
 * reached only through translation, so layout is never changed.
 */
package com.jalrenor.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalrenor.app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves views between two points and fades background colours, over the short animation time.
 * Subclasses add the targets in applyTransition, which runs in start() on the laid-out views; the
 * views take their start state at once.
 */
public abstract class PositionAnimator extends TransitionAnimator {

    /**
     * A view moved from one point to another, both in its parent's coordinates.
     */
    protected static class PositionTarget {

        public View view;
        public Point from;
        public Point to;
    }

    /**
     * A view whose background fades from one colour to another. color is the view's own colour,
     * set back when the transition ends.
     */
    protected static class ColorTarget {

        public View view;
        public int color;
        public int fromColor;
        public int toColor;
    }

    private final List<PositionTarget> positionTargets = new ArrayList<PositionTarget>();
    private final List<ColorTarget> colorTargets = new ArrayList<ColorTarget>();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * The animator now running, or null; the end listener compares against it to tell a natural
     * end from the cancel in onFinish.
     */
    private ValueAnimator valueAnimator;

    protected abstract void applyTransition();

    protected final void addPositionTarget(PositionTarget target) {
        positionTargets.add(target);
    }

    protected final void addColorTarget(ColorTarget target) {
        colorTargets.add(target);
    }

    /**
     * Lets the controller draw outside its parents up to the stack, so it can slide in from beyond
     * its own box.
     */
    protected final void unclipParents(Controller controller, PresenterStackView stackView) {
        ViewParent parent = controller.getParent();
        // Stops at the stack view, whose own clipping is left as is, or at the first parent that
        // is not a ViewGroup.
        while (parent instanceof ViewGroup && parent != stackView) {
            ((ViewGroup) parent).setClipChildren(false);
            parent = parent.getParent();
        }
    }

    private void apply(float fraction) {
        for (PositionTarget target : positionTargets) {
            // A target without both points, as DialogSlideAnimator leaves for types other than
            // Present and Dismiss, is skipped and stays where it is.
            if (target.from == null || target.to == null) {
                continue;
            }
            View view = target.view;
            // The interpolated point minus the laid-out position gives the translation. E.g. from
            // x 1080 to x 0 with left 0 at fraction 0.25: 1080 + (0 - 1080) * 0.25 - 0 = 810.
            view.setTranslationX(target.from.x + (target.to.x - target.from.x) * fraction
                    - view.getLeft());
            view.setTranslationY(target.from.y + (target.to.y - target.from.y) * fraction
                    - view.getTop());
        }
        for (ColorTarget target : colorTargets) {
            // ArgbEvaluator blends each channel, alpha included, so a fade from transparent raises
            // opacity along with the colour.
            target.view.setBackgroundColor(
                    (Integer) argbEvaluator.evaluate(fraction, target.fromColor, target.toColor));
        }
    }

    /**
     * Every view ends in its own place and colour: a presented view is there already, and the
     * stack removes a dismissed one right after.
     */
    private void applyEnd() {
        for (PositionTarget target : positionTargets) {
            target.view.setTranslationX(0f);
            target.view.setTranslationY(0f);
        }
        for (ColorTarget target : colorTargets) {
            target.view.setBackgroundColor(target.color);
        }
        // Cleared so the targets, and their views, are not held once the transition is over.
        positionTargets.clear();
        colorTargets.clear();
    }

    @Override
    protected void onStart() {
        // Cleared first because a start not followed by run leaves its targets behind, and finish
        // does nothing before run.
        positionTargets.clear();
        colorTargets.clear();
        applyTransition();
        // Fraction 0 at once, so the views show their start state before the first frame.
        apply(0f);
    }

    @Override
    protected void onAnimate() {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator = animator;
        // Duration is the system's short animation time, read through the shared app context.
        animator.setDuration(AppContextHolder.getContext().getResources()
                .getInteger(android.R.integer.config_shortAnimTime));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a natural end completes here; finish() has already cleared the field.
                if (valueAnimator == animator) {
                    valueAnimator = null;
                    applyEnd();
                    // Goes through completeIfNotFinished, so completion is reported once.
                    completeIfNotFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onFinish() {
        // The field is cleared before cancel because cancel calls onAnimationEnd at once; that
        // listener then sees a different value and skips its own completion.
        if (valueAnimator != null) {
            ValueAnimator animator = valueAnimator;
            valueAnimator = null;
            animator.cancel();
        }
        applyEnd();
    }
}
