package com.jalrenor.navigation;

import android.content.Context;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrenor.ads.BannerView;
import com.jalrenor.app.AppContextHolder;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.Insets;
import com.jalrenor.utils.WindowUtils;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A screen in a PresenterStackView. Its children are, in order, a status bar view, a navigation
 * bar view and the content frame. The bar views take the system bar sizes only while the
 * controller is fullscreen.
 */
public class Controller extends ViewGroup {

    public interface TransitionCallback {

        public void onTransitioned();
    }

    public interface CompletionCallback {

        public void onComplete();
    }

    protected TransitionAnimator animator;

    private View statusBarView;
    private View navigationBarView;

    private int flags;
    private boolean layoutDone;

    private FrameLayout contentFrame;

    private PresenterStackView presenterStackView;
    private BannerView bannerView;

    private int viewWidth;
    private int viewHeight;
    private int statusBarHeight;
    private Insets insets;

    public Controller() {
        this(0);
    }

    public Controller(int flags) {
        super(AppContextHolder.getContext());

        this.flags = flags;

        Context context = getContext();

        statusBarView = new View(context);
        addView(statusBarView);

        navigationBarView = new View(context);
        addView(navigationBarView);

        // flag 1: the controller is see-through and gets no background
        if ((this.flags & 1) == 0) {
            setBackgroundColor(Color.WHITE);
            statusBarView.setBackgroundColor(AppSettings.getInstance().getPrimaryColor());
        }
        navigationBarView.setBackgroundColor(Color.BLACK);

        // A clickable view consumes touches, so they stop here instead of reaching controllers
        // stacked beneath.
        setClickable(true);

        contentFrame = new FrameLayout(context);
        addView(contentFrame);
    }

    /**
     * Outside fullscreen both bar sizes are zero, so the bar views collapse and the content takes
     * the full area.
     */
    private void updateInsets() {
        if (isFullscreen()) {
            Context context = getContext();
            statusBarHeight = WindowUtils.getStatusBarHeight(context);
            insets = WindowUtils.getNavigationBarSize(context);
        } else {
            statusBarHeight = 0;
            insets = new Insets(0, 0);
        }
    }

    protected void onTransitionPrepare() {
    }

    protected void setContent(View content, BannerView bannerView) {
        contentFrame.removeAllViews();
        this.bannerView = bannerView;
        contentFrame.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void navigateTo(Controller controller) {
        navigateTo(controller, true, (TransitionCallback) null);
    }

    public void navigateTo(final Controller controller, TransitionAnimator animator,
            final CompletionCallback callback) {
        // The animator stored on the target is used only once. Clearing it makes a later dismiss
        // back here pick a fresh one.
        controller.animator = null;
        getTopPresenterStackView().popTo(controller, animator,
                new PresenterStackView.DismissCallback() {

                    @Override
                    public void onDismissed() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
    }

    public void navigateTo(Controller controller, TransitionAnimator animator,
            final TransitionCallback callback) {
        // A ToolbarScreen outside any Navigator gets its own, which its toolbar reads.
        if (controller instanceof ToolbarScreen
                && ((ToolbarScreen) controller).getNavigationController() == null) {
            controller = new Navigator((ToolbarScreen) controller);
        }
        getTopPresenterStackView().getControllers().getLast().animator = animator;
        getTopPresenterStackView().pushController(controller, animator,
                new PresenterStackView.PresentCallback() {

                    @Override
                    public void onPresented() {
                        if (callback != null) {
                            callback.onTransitioned();
                        }
                    }
                });
    }

    public void navigateTo(Controller controller, boolean animated,
            CompletionCallback callback) {
        LinkedList<Controller> controllers = getTopPresenterStackView().getControllers();
        // Needs at least two controllers in the top stack. This is true only when the target sits
        // directly below the top, a one-step back.
        boolean dismissAnimation = controller == controllers.get(controllers.size() - 2);
        TransitionAnimator animator;
        if (!animated) {
            animator = new InstantAnimator();
        } else {
            if (dismissAnimation) {
                animator = controller.animator;
                // An instant push is not replayed on an animated back; the top's default animator
                // is used instead.
                if (animator instanceof InstantAnimator) {
                    animator = controllers.getLast().getDefaultAnimator();
                }
            } else {
                animator = new SlideAnimator();
            }
        }
        navigateTo(controller, animator, callback);
    }

    public void navigateTo(Controller controller, boolean animated,
            TransitionCallback callback) {
        navigateTo(controller, animated ? controller.getDefaultAnimator() : new InstantAnimator(), callback);
    }

    public void dismiss(boolean animated, CompletionCallback callback) {
        LinkedList<Controller> controllers = getTopPresenterStackView().getControllers();
        // Needs at least two controllers in the top stack, and targets the one below the top.
        Controller controller = controllers.get(controllers.size() - 2);
        navigateTo(controller, animated, callback);
    }

    /**
     * Presents the dialog over the top of the stack.
     */
    public void showDialog(AlertDialogHelper dialog) {
        navigateTo(dialog);
    }

    public boolean handleFileDescriptor(ParcelFileDescriptor fileDescriptor, String fileName) {
        return false;
    }

    protected void onResume() {
    }

    public void dismissTo(Controller controller) {
        navigateTo(controller, true, (CompletionCallback) null);
    }

    protected void onFirstLayout() {
    }

    protected void onEnterComplete() {
    }

    protected void onTransitionStart() {
        // Flag 8 keeps the banner out of pause and resume here.
        if (bannerView != null && (flags & 8) == 0) {
            bannerView.resume();
        }
    }

    protected void onTransitionEnd() {
    }

    protected void onPause() {
        if (bannerView != null && (flags & 8) == 0) {
            bannerView.pause();
        }
    }

    public ControllerActivity getActivity() {
        return getTopPresenterStackView().getActivity();
    }

    public BannerView.BannerPosition getBannerPosition() {
        // Top only when bit 16 is set and bit 2 is clear. Flags 16 give Top; flags 18 or 0 give
        // Bottom.
        return (flags & 0x12) == 16 ? BannerView.BannerPosition.Top : BannerView.BannerPosition.Bottom;
    }

    protected TransitionAnimator getDefaultAnimator() {
        return new SlideAnimator();
    }

    public final int getFlags() {
        return flags;
    }

    public View getNavigationBarView() {
        return navigationBarView;
    }

    public PresenterStackView getPresenterStackView() {
        return presenterStackView;
    }

    public View getStatusBarView() {
        return statusBarView;
    }

    public PresenterStackView getTopPresenterStackView() {
        return presenterStackView == null ? null : presenterStackView
                .getTopPresenterStackView();
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public boolean onBackPressed() {
        // The last controller in its stack is never popped. Returning false leaves back handling
        // to the caller.
        if (presenterStackView.getControllers().size() == 1) {
            return false;
        }
        dismiss();
        return true;
    }

    public boolean isFirstInStack() {
        if (presenterStackView != null) {
            LinkedList<Controller> controllers = presenterStackView.getControllers();
            if (!controllers.isEmpty() && controllers.getFirst() == this) {
                return true;
            }
        }
        return false;
    }

    public boolean isRootOfRootStack() {
        if (presenterStackView != null && presenterStackView.isRoot()) {
            return isFirstInStack();
        }
        return false;
    }

    public void updateSystemUi() {
        getTopPresenterStackView().updateSystemUi();
    }

    /**
     * The mode bits are flags & 6: 2 is fullscreen, 4 is not, and 0 inherits. A controller in a
     * non-root stack is never fullscreen.
     */
    public boolean isFullscreen() {
        int mode;
        if (presenterStackView.isRoot()) {
            mode = flags & 6;
            if (mode == 0) {
                // without an own mode, take the one of the nearest controller below that sets one
                ListIterator<Controller> iterator = presenterStackView.getControllers().listIterator();
                // The running value starts as fullscreen, so a stack where no controller sets a
                // mode is fullscreen.
                mode = 2;
                while (iterator.hasNext()) {
                    Controller controller = iterator.next();
                    if (controller.equals(this)) {
                        break;
                    }
                    int controllerMode = controller.getFlags() & 6;
                    if (controllerMode == 0) {
                        controllerMode = mode;
                    }
                    mode = controllerMode;
                }
            }
        } else {
            mode = 4;
        }
        return mode == 2;
    }

    public boolean canPop() {
        return presenterStackView.getControllers().size() > 1;
    }

    public void dismiss() {
        LinkedList<Controller> controllers = getTopPresenterStackView().getControllers();
        Controller controller = controllers.get(controllers.size() - 2);
        dismissTo(controller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // An inset taller than it is wide means the navigation bar is a strip on the right, so the
        // status bar and content stop short of it. Otherwise it is a strip along the bottom.
        if (insets.height > insets.width) {
            statusBarView.layout(0, 0, width - insets.width, statusBarHeight);
            contentFrame.layout(0, statusBarHeight, width - insets.width, height);
            navigationBarView.layout(width - insets.width, 0, width, height);
        } else {
            statusBarView.layout(0, 0, width, statusBarHeight);
            contentFrame.layout(0, statusBarHeight, width, height - insets.height);
            navigationBarView.layout(0, height - insets.height, width, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Must run before the bar views and viewWidth/viewHeight are sized, since the fullscreen
        // state can change between passes.
        updateInsets();

        if (insets.height > insets.width) {
            statusBarView.measure(
                    MeasureSpec.makeMeasureSpec(width - insets.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY));
            viewWidth = width - insets.width;
            viewHeight = height - statusBarHeight;
        } else {
            statusBarView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY));
            viewWidth = width;
            viewHeight = height - statusBarHeight - insets.height;
        }

        navigationBarView.measure(
                MeasureSpec.makeMeasureSpec(insets.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(insets.height, MeasureSpec.EXACTLY));

        // Called once, during the first measure and before the content frame is measured, so
        // content set up there is measured in the same pass.
        if (!layoutDone) {
            layoutDone = true;
            onFirstLayout();
        }

        contentFrame.measure(
                MeasureSpec.makeMeasureSpec(viewWidth, widthMode),
                MeasureSpec.makeMeasureSpec(viewHeight, heightMode));

        // The height shrinks by whatever the content did not use. Example: height 1000, status bar
        // 50 and bottom inset 100 give viewHeight 850; content measured at 600 makes this 1000 -
        // 250 = 750.
        setMeasuredDimension(width, height - (viewHeight - contentFrame.getMeasuredHeight()));
    }

    protected void setNavigationBarColor(int color) {
        navigationBarView.setBackgroundColor(color);
    }

    public void setPresenterStackView(PresenterStackView presenterStackView) {
        this.presenterStackView = presenterStackView;
    }

    protected void setStatusBarColor(int color) {
        statusBarView.setBackgroundColor(color);
    }

    protected void setView(int layoutId) {
        setView(LayoutInflater.from(getContext()).inflate(layoutId, null, false));
    }

    protected void setView(View view) {
        // The view is wrapped in a banner view, which also becomes the target of banner pause and
        // resume.
        BannerView bannerView = new BannerView(getContext(), view, getBannerPosition());
        setContent(bannerView, bannerView);
    }
}
