/*
 * Nests a PresenterStackView, created on first layout, as this controller's content, and pushes
 * and pops ToolbarScreens on it. The animator of each push is stored on the screen it covers, so
 * popping back can replay it. Close callbacks are kept per screen and fired when that screen is
 * popped. When only the root screen remains, pop dismisses the navigator itself from the stack it
 * sits in.
 */
package com.jalrenor.navigation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A stack of ToolbarScreens kept inside one controller of the activity's stack. Each screen pushed
 * here gets this navigator as its navigation controller.
 */
public class Navigator extends GroupController {

    public interface NavigatorCallback {

        void onClosed();
    }

    public interface PopCallback {

        void onPopped();
    }

    private final ToolbarScreen rootScreen;
    private PresenterStackView stackView;
    /**
     * Keyed by screen; pushing the same screen twice keeps only the later callback, and pop
     * removes the entry when that screen leaves.
     */
    private final Map<Controller, NavigatorCallback> closeCallbacks =
            new HashMap<Controller, NavigatorCallback>();

    public Navigator(ToolbarScreen rootScreen) {
        this(rootScreen, 0);
    }

    public Navigator(ToolbarScreen rootScreen, int flags) {
        super(flags);
        this.rootScreen = rootScreen;
        // Set here so the root screen knows its navigator before any push.
        rootScreen.setNavigationController(this);
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        // Built on first layout, when the stack this navigator sits in is known. Transitions here
        // run in the activity's animation view.
        stackView = new PresenterStackView(getContext(), rootScreen,
                getTopPresenterStackView().getAnimationView(), getPresenterStackView());
        setContent(stackView, null);
    }

    @Override
    protected final PresenterStackView getContainerPresenterStackView() {
        return stackView;
    }

    /**
     * Pushes the screen on this navigator. The callback is told once the screen is popped.
     */
    public void push(ToolbarScreen screen, boolean animated, NavigatorCallback callback) {
        // Set on each push, so a screen moved between navigators reports the one it was last
        // pushed on.
        screen.setNavigationController(this);
        if (callback != null) {
            closeCallbacks.put(screen, callback);
        }
        // An InstantAnimator stands in when not animated, so the stack always gets a transition to
        // run.
        TransitionAnimator animator = animated ? screen.getDefaultAnimator() : new InstantAnimator();
        // The covered screen keeps the animator, so popping back to it plays the same one.
        getTopController().animator = animator;
        // Pushes on this navigator's own stack, not on the one it sits in.
        stackView.pushController(screen, animator, null);
    }

    public void navigateTo(ToolbarScreen screen, boolean animated, NavigatorCallback callback) {
        push(screen, animated, callback);
    }

    /**
     * Pops the top screen. A navigator holding one screen leaves its own stack instead.
     */
    public void pop(boolean animated, final PopCallback callback) {
        LinkedList<Controller> controllers = getControllers();
        // With fewer than two screens there is nothing to pop back to, so the navigator dismisses
        // itself; the PopCallback is wrapped in a CompletionCallback only when one is given.
        if (controllers.size() < 2) {
            dismiss(animated, callback == null ? null : new CompletionCallback() {

                @Override
                public void onComplete() {
                    callback.onPopped();
                }
            });
            return;
        }

        final Controller top = controllers.getLast();
        // The screen that becomes top; its animator field holds the one that was used to cover it.
        Controller target = controllers.get(controllers.size() - 2);
        TransitionAnimator animator = new InstantAnimator();
        if (animated) {
            animator = target.animator;
            // Falls back to the popped screen's default animator when nothing was stored or the
            // covering push was not animated, so an animated pop always animates.
            if (animator == null || animator instanceof InstantAnimator) {
                animator = top.getDefaultAnimator();
            }
        }
        // Cleared, so a later pop back to this screen uses only what the next push stores.
        target.animator = null;
        stackView.popTo(target, animator, new PresenterStackView.DismissCallback() {

            @Override
            public void onDismissed() {
                // remove, so each close callback fires at most once; it runs before the pop
                // callback.
                NavigatorCallback closeCallback = closeCallbacks.remove(top);
                if (closeCallback != null) {
                    closeCallback.onClosed();
                }
                if (callback != null) {
                    callback.onPopped();
                }
            }
        });
    }

    /**
     * Back pops a screen here, or takes the navigator out of its stack when it holds one screen
     * and can leave.
     */
    public boolean canGoBack() {
        // More than one screen means pop can step back; with one, going back depends on canPop,
        // which lets pop dismiss the navigator.
        return getControllers().size() > 1 || canPop();
    }

    @Override
    public boolean onBackPressed() {
        // The top screen takes back first. Otherwise it is popped, or the navigator leaves its
        // stack when it holds one screen and is not alone there.
        if (super.onBackPressed()) {
            return true;
        }
        if (canGoBack()) {
            pop(true, null);
            return true;
        }
        return false;
    }
}
