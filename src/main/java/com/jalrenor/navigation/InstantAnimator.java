/*
 * A TransitionAnimator whose run completes at once, telling its listener with finished false;
 * Navigator uses it for pushes and pops that are not animated.
 */
package com.jalrenor.navigation;

/**
 * A transition with no animation: it completes as soon as it runs.
 */
public class InstantAnimator extends TransitionAnimator {

    @Override
    protected void onStart() {
    }

    @Override
    protected void onAnimate() {
        completeIfNotFinished();
    }

    @Override
    protected void onFinish() {
    }
}
