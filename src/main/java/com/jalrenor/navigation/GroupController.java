package com.jalrenor.navigation;

import android.os.ParcelFileDescriptor;

import java.util.LinkedList;

/**
 * A controller whose content is a nested stack. Each lifecycle call runs for the group first and
 * is then forwarded to every controller currently attached to that stack.
 */
public abstract class GroupController extends Controller {

    public GroupController(int flags) {
        super(flags);
    }

    @Override
    protected void onTransitionPrepare() {
        super.onTransitionPrepare();
        for (Controller controller : getContainerPresenterStackView().getVisibleControllers()) {
            controller.onTransitionPrepare();
        }
    }

    protected abstract PresenterStackView getContainerPresenterStackView();

    /**
     * Returns the stack's own list, so changes to it change the stack.
     */
    public final LinkedList<Controller> getControllers() {
        return getContainerPresenterStackView().getControllers();
    }

    public final Controller getTopController() {
        return getContainerPresenterStackView().getTopController();
    }

    @Override
    public boolean handleFileDescriptor(ParcelFileDescriptor fileDescriptor, String fileName) {
        // The first visible controller that accepts the descriptor wins. The group's own handling
        // runs only if none does.
        for (Controller controller : getContainerPresenterStackView().getVisibleControllers()) {
            if (controller.handleFileDescriptor(fileDescriptor, fileName)) {
                return true;
            }
        }
        return super.handleFileDescriptor(fileDescriptor, fileName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Controller controller : getContainerPresenterStackView().getVisibleControllers()) {
            controller.onResume();
        }
    }

    @Override
    protected void onEnterComplete() {
        super.onEnterComplete();
        for (Controller controller : getContainerPresenterStackView().getVisibleControllers()) {
            controller.onEnterComplete();
        }
    }

    @Override
    protected void onTransitionStart() {
        super.onTransitionStart();
        for (Controller controller : getContainerPresenterStackView().getVisibleControllers()) {
            controller.onTransitionStart();
        }
    }

    @Override
    protected void onTransitionEnd() {
        super.onTransitionEnd();
        for (Controller controller : getContainerPresenterStackView().getVisibleControllers()) {
            controller.onTransitionEnd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (Controller controller : getContainerPresenterStackView().getVisibleControllers()) {
            controller.onPause();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Unlike the other overrides, this never falls back to super, so the group itself is not
        // popped here. Returning false leaves back handling to the caller.
        for (Controller controller : getContainerPresenterStackView().getVisibleControllers()) {
            if (controller.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
