/*
 * Defines a transition's life. start stores the controller lists, container, type and listener and
 * calls onStart. run marks it running, makes the container clickable and calls onAnimate.
 * Completion, natural through completeIfNotFinished or forced through finish, calls the listener
 * once with whether it was forced. finish calls onFinish first so the subclass can put views in
 * their end state.
 */
package com.jalrenor.navigation;

import android.util.Log;

import java.util.LinkedList;

/**
 * One transition between two controller lists. start() only stores state. isRunning is true, and
 * the container clickable, only from run() until completion.
 */
public abstract class TransitionAnimator {

    public interface AnimationListener {

        /**
         * finished is true only when finish() forced the end.
         */
        public void onAnimationEnd(TransitionAnimator animator, boolean finished);
    }

    public enum TransitionType {

        Present,
        Dismiss
    }

    private AnimationContainer container;
    private LinkedList<Controller> fromControllers;
    private LinkedList<Controller> toControllers;
    private AnimationListener listener;
    private TransitionType type;
    /**
     * Set in run and cleared in completeAnimation; it lets only the first completion through.
     */
    private boolean running;
    /**
     * Reset in start and set only by finish, so it tells a forced end from a natural one.
     */
    private boolean finished;

    private void completeAnimation() {
        Log.d("Animator", "completeAnimation");
        if (running) {
            running = false;
            container.setClickable(false);
            AnimationListener listener = this.listener;
            // Fields are cleared before the listener runs, so the listener may start this animator
            // again.
            fromControllers = null;
            toControllers = null;
            container = null;
            type = null;
            this.listener = null;
            listener.onAnimationEnd(this, finished);
        }
    }

    protected abstract void onStart();

    public final void start(LinkedList<Controller> fromControllers,
            LinkedList<Controller> toControllers, AnimationContainer container, TransitionType type,
            AnimationListener listener) {
        // A previous transition that is still running is ended first and reported to its old
        // listener as finished.
        finish();
        this.fromControllers = fromControllers;
        this.toControllers = toControllers;
        this.container = container;
        this.type = type;
        this.listener = listener;
        // Cleared so a forced end of the previous run does not mark this one as finished.
        finished = false;
        onStart();
    }

    protected abstract void onAnimate();

    protected abstract void onFinish();

    public final LinkedList<Controller> getToControllers() {
        return toControllers;
    }

    public final TransitionType getType() {
        return type;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final boolean isRunning() {
        return running;
    }

    protected final void completeIfNotFinished() {
        // Meant for natural completion. After finish() the listener has already been told, so this
        // does nothing.
        if (!finished) {
            completeAnimation();
        }
    }

    public final void run() {
        // Needs a prior start, since it uses the stored container.
        running = true;
        container.setClickable(true);
        onAnimate();
    }

    public final void finish() {
        // Before run() this does nothing, which is why callers keep a pending flag and finish
        // right after running.
        if (running) {
            // Set before onFinish, so a completeIfNotFinished from the subclass's end handling
            // does nothing, and the listener gets true.
            finished = true;
            onFinish();
            completeAnimation();
        }
    }
}
