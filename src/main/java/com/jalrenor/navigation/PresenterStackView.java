package com.jalrenor.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.jalrenor.utils.LayoutObserver;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A stack of controllers. The list holds the whole history, while only the controllers currently
 * shown are child views, bottom first. At most one transition runs at a time.
 */
public class PresenterStackView extends ViewGroup {

    public interface DismissCallback {

        void onDismissed();
    }

    public interface PresentCallback {

        void onPresented();
    }

    public interface RootPresentedListener {

        void onRootPresented();
    }

    private ControllerActivity activity;
    private AnimationContainer animationView;
    private final LinkedList<Controller> controllers;
    private PresenterStackView parentPresenterStackView;
    private TransitionAnimator animator;

    private boolean transitioning;
    private boolean pendingSizeChange;

    private int pendingDismissCount;
    private int pendingDismissDoneCount;

    private RootPresentedListener rootPresentedListener;

    public PresenterStackView(Context context, Controller firstController,
            AnimationContainer animationView, PresenterStackView parentPresenterStackView) {
        super(context);

        this.animationView = animationView;
        this.controllers = new LinkedList<Controller>();
        this.controllers.add(firstController);
        addView(firstController);
        firstController.setPresenterStackView(this);

        this.parentPresenterStackView = parentPresenterStackView;

        // Only a root stack gets this observer. The root listener fires once and is then cleared.
        if (this.parentPresenterStackView == null) {
            new LayoutObserver<Controller>(firstController,
                    new LayoutObserver.Listener<Controller>() {

                        @Override
                        public void onLaidOut(Controller view) {
                            firstController.onTransitionStart();
                        }

                        @Override
                        public void onBeforeDraw(Controller view) {
                            firstController.onTransitionEnd();
                            firstController.onEnterComplete();
                            if (rootPresentedListener != null) {
                                rootPresentedListener.onRootPresented();
                                rootPresentedListener = null;
                            }
                        }
                    });
        }
    }

    private void hideKeyboard() {
        ControllerActivity activity = getTopPresenterStackView().getActivity();
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setSystemUiVisible(boolean visible) {
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        // True keeps the system bars shown while content lays out behind them, where fullscreen
        // controllers draw their own bar views. False also hides the status and navigation bars.
        decorView.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void popTo(final Controller controller, TransitionAnimator animator,
            final DismissCallback callback) {
        // A request made during a transition is dropped, not queued.
        if (transitioning) {
            Log.e("PresenterStackView", "popController while transition in progress");
            return;
        }
        hideKeyboard();

        transitioning = true;
        pendingSizeChange = false;

        final LinkedList<Controller> returningControllers = new LinkedList<Controller>();
        final LinkedList<Controller> leavingControllers = new LinkedList<Controller>();

        boolean waitForLayout;

        // The target is attached here. Child views up to and including it go to
        // returningControllers; the ones above it go to leavingControllers.
        if (controller.getParent() != null) {
            waitForLayout = false;
            int count = getChildCount();
            int i;
            for (i = 0; i < count; i++) {
                Controller c = (Controller) getChildAt(i);
                returningControllers.add(c);
                if (c.equals(controller)) {
                    break;
                }
            }

            for (i = i + 1; i < count; i++) {
                Controller c = (Controller) getChildAt(i);
                leavingControllers.add(c);
            }
        } else {
            // The target is not attached here. Every shown view goes to leavingControllers, and
            // the target must be added back as a child.
            for (int i = 0; i < getChildCount(); i++) {
                Controller c = (Controller) getChildAt(i);
                leavingControllers.add(c);
            }

            waitForLayout = true;

            ListIterator<Controller> iterator = controllers.listIterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(controller)) {
                    // re-add the target and every see-through controller beneath it
                    Controller pc;
                    do {
                        // The first previous() returns the target itself, since next() just
                        // returned it. addView at index 0 keeps each one below the views already
                        // shown.
                        if (!iterator.hasPrevious()) {
                            break;
                        }
                        pc = iterator.previous();
                        returningControllers.add(pc);
                        addView(pc, 0);
                    } while ((pc.getFlags() & 1) != 0);
                    break;
                }
            }
        }

        // Both are read before the list is trimmed; the target's result depends on the controllers
        // below it.
        final boolean topWasFullscreen = controllers.getLast().isFullscreen();
        final boolean targetFullscreen = controller.isFullscreen();

        int index = controllers.indexOf(controller);
        // Drops every history entry above the target.
        controllers.subList(index + 1, controllers.size()).clear();

        this.animator = animator;

        // leavingControllers are the views that animate away. They are paused, removed and
        // detached from this stack when the animation ends; returningControllers, shown again, are
        // then resumed.
        TransitionAnimator.AnimationListener listener = new TransitionAnimator.AnimationListener() {

            @Override
            public void onAnimationEnd(TransitionAnimator animator, boolean finished) {

                // The system bars switch to the fullscreen style only after the animation, but
                // leave it before the animation runs.
                if (!topWasFullscreen && targetFullscreen) {
                    setSystemUiVisible(true);
                }

                for (Controller c : leavingControllers) {
                    c.onPause();
                    removeView(c);
                    c.setPresenterStackView(null);
                }
                PresenterStackView.this.animator = null;
                transitioning = false;

                if (callback != null) {
                    callback.onDismissed();
                }

                for (Controller c : returningControllers) {
                    c.onResume();
                }
            }
        };

        for (Controller next : leavingControllers) {
            next.onTransitionPrepare();
        }

        if (waitForLayout) {
            // The animator starts once every returning view has reported its start callback, and
            // runs once every one has reported its end callback.
            pendingDismissCount = returningControllers.size();
            pendingDismissDoneCount = pendingDismissCount;
            for (Controller view : returningControllers) {
                new LayoutObserver<Controller>(view, new LayoutObserver.Listener<Controller>() {

                    @Override
                    public void onLaidOut(Controller view) {
                        view.onTransitionStart();
                        if (--pendingDismissCount == 0) {
                            PresenterStackView.this.animator.start(returningControllers, leavingControllers,
                                    PresenterStackView.this.animationView,
                                    TransitionAnimator.TransitionType.Dismiss, listener);
                        }
                    }

                    @Override
                    public void onBeforeDraw(Controller view) {
                        view.onTransitionEnd();
                        if (--pendingDismissDoneCount == 0) {
                            if (topWasFullscreen && !targetFullscreen) {
                                setSystemUiVisible(false);
                            }
                            PresenterStackView.this.animator.run();
                            // A size change before run() could not finish the animator, since it
                            // was not yet running, so it is finished right after run instead.
                            if (pendingSizeChange) {
                                PresenterStackView.this.animator.finish();
                            }
                        }
                    }
                });
            }
        } else {
            animator.start(returningControllers, leavingControllers,
                    PresenterStackView.this.animationView, TransitionAnimator.TransitionType.Dismiss,
                    listener);
            if (topWasFullscreen && !targetFullscreen) {
                setSystemUiVisible(false);
            }
            animator.run();
        }
    }

    public void pushController(final Controller controller,
            TransitionAnimator animator, final PresentCallback callback) {
        if (transitioning) {
            Log.e("PresenterStackView",
                    "pushController while transition in progress");
            return;
        }
        hideKeyboard();

        transitioning = true;
        pendingSizeChange = false;

        // Must come before isFullscreen, which reads the stack from the controller.
        controller.setPresenterStackView(this);

        // Snapshot taken before the new view is added, so it holds only the controllers being
        // covered.
        final LinkedList<Controller> visibleControllers = getVisibleControllers();
        final LinkedList<Controller> toControllers = new LinkedList<Controller>();
        toControllers.add(controller);

        // Read before the add. The new controller's mode is read after it, so the walk in
        // isFullscreen sees the controllers below it.
        final boolean topWasFullscreen = controllers.getLast().isFullscreen();
        controllers.add(controller);
        addView(controller);

        this.animator = animator;

        final boolean targetFullscreen = controller.isFullscreen();

        TransitionAnimator.AnimationListener listener = new TransitionAnimator.AnimationListener() {

            @Override
            public void onAnimationEnd(TransitionAnimator animator, boolean finished) {

                if (!topWasFullscreen && targetFullscreen) {
                    setSystemUiVisible(true);
                }

                // A see-through controller leaves the ones below shown and running. Otherwise they
                // are paused and every view but the new top is removed, going backwards so indexes
                // stay valid.
                if ((controller.getFlags() & 1) == 0) {
                    for (Controller c : visibleControllers) {
                        c.onPause();
                    }
                    for (int i = getChildCount() - 2; i >= 0; i--) {
                        removeViewAt(i);
                    }
                }
                PresenterStackView.this.animator = null;
                transitioning = false;
                controller.onEnterComplete();

                if (callback != null) {
                    callback.onPresented();
                }
            }
        };

        new LayoutObserver<Controller>(controller, new LayoutObserver.Listener<Controller>() {

            @Override
            public void onLaidOut(Controller view) {
                if ((view.getFlags() & 1) == 0) {
                    for (Controller c : visibleControllers) {
                        c.onTransitionPrepare();
                    }
                }
                view.onTransitionStart();
                PresenterStackView.this.animator.start(visibleControllers,
                        toControllers, PresenterStackView.this.animationView,
                        TransitionAnimator.TransitionType.Present, listener);
            }

            @Override
            public void onBeforeDraw(Controller view) {
                view.onTransitionEnd();
                if (topWasFullscreen && !targetFullscreen) {
                    setSystemUiVisible(false);
                }
                PresenterStackView.this.animator.run();
                if (pendingSizeChange) {
                    PresenterStackView.this.animator.finish();
                }
            }
        });
    }

    public boolean isRoot() {
        return parentPresenterStackView == null;
    }

    public boolean handleBackPressed() {
        // Back is swallowed while an animator is set, that is, during a transition.
        if (animator != null) {
            return true;
        }
        return controllers.getLast().onBackPressed();
    }

    protected void updateSystemUi() {
        setSystemUiVisible(controllers.getLast().isFullscreen());
    }

    public ControllerActivity getActivity() {
        return activity;
    }

    public AnimationContainer getAnimationView() {
        return animationView;
    }

    public LinkedList<Controller> getControllers() {
        return controllers;
    }

    public PresenterStackView getParentPresenterStackView() {
        return parentPresenterStackView;
    }

    public Controller getTopController() {
        return controllers.getLast();
    }

    /**
     * Walks parent links to the outermost stack, the one with no parent. Its activity serves all
     * nested stacks.
     */
    public PresenterStackView getTopPresenterStackView() {
        PresenterStackView top = this;
        PresenterStackView parent;
        while ((parent = top.getParentPresenterStackView()) != null) {
            top = parent;
        }
        return top;
    }

    /**
     * A fresh list of the attached views, bottom first. Changing it does not change the children.
     */
    public final LinkedList<Controller> getVisibleControllers() {
        LinkedList<Controller> controllers = new LinkedList<Controller>();
        for (int i = 0; i < getChildCount(); i++) {
            controllers.add((Controller) getChildAt(i));
        }
        return controllers;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!controllers.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).layout(0, 0, r - l, b - t);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child gets the parent's specs unchanged, and the size is the largest child in
            // each direction.
            child.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            if (measuredHeight > height) {
                height = measuredHeight;
            }
            if (measuredWidth > width) {
                width = measuredWidth;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Animation targets are computed from the old size, so a running transition jumps to its
        // end. One not yet running is finished as soon as it runs.
        if (transitioning) {
            if (animator.isRunning()) {
                animator.finish();
            } else {
                pendingSizeChange = true;
            }
        }
    }

    public void setActivity(ControllerActivity activity) {
        this.activity = activity;
    }

    public void setOnRootControllerPresentedListener(RootPresentedListener listener) {
        rootPresentedListener = listener;
    }
}
