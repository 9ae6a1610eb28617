/*
 * A controller screen that lives in a Navigator and wraps its content in a ToolbarLayout with a
 * toolbar, a bottom bar and a banner area. onFirstLayout builds the layout, adds a back button
 * when the navigator can go back, and installs it as the controller's content. After that, setView
 * places views inside the layout. Push, pop and the status and navigation bar colors go to the
 * navigator from setNavigationController, which onFirstLayout already needs.
 */
package com.jalrenor.navigation;

import android.content.Context;
import android.view.View;

import com.jalrenor.vkspy.R;

import java.util.Arrays;
import java.util.List;

public class ToolbarScreen extends Controller {

	private Navigator navigator;

	private ToolbarLayout toolbarLayout;

	
	/**
	 * Toolbar and bar calls work only after onFirstLayout has created toolbarLayout.
	 */
	protected void addLeftButton(int buttonImage, View.OnClickListener clickListener) {
		getToolbar().setLeftButton(buttonImage, clickListener);
	}

	
	protected void addRightView(View view, boolean menu) {
		getToolbar().addRightView(view, menu);
	}

	/**
	 * Shows or hides the bar without animation.
	 */
	protected void setBottomBarVisible(boolean visible) {
		toolbarLayout.setBottomBarVisible(visible, false);
	}

	protected void setBottomBarItems(List<StripItem> items) {
		setBottomItems(items, false);
	}

	protected void setBottomBarItems(StripItem... items) {
		// The varargs array is wrapped as a list by Arrays.asList.
		setBottomItems(Arrays.asList(items), false);
	}

	public final ItemStripView getBottomBar() {
		return toolbarLayout.getBottomBar();
	}

	public void dismiss(boolean animated, final Navigator.PopCallback callback) {
		navigator.pop(animated, callback);
	}

	protected void setBottomBarVisible(boolean visible, boolean animated) {
		toolbarLayout.setBottomBarVisible(visible, animated);
	}

	protected void setToolbarRightButton(int buttonImage, View.OnClickListener clickListener) {
		getToolbar().setRightButton(buttonImage, clickListener);
	}

	public final View getContainer() {
		return toolbarLayout.getBannerLayout();
	}

	@Override
	protected void onFirstLayout() {
		super.onFirstLayout();

		Context context = getContext();
		toolbarLayout = new ToolbarLayout(context, getBannerPosition());

		// A back button is added when this screen is not alone in the navigator, or when the
		// navigator itself can leave its stack. Its click pops through goBack.
		boolean canGoBack = navigator.canGoBack();
		if (canGoBack) {
			// The click pops through goBack.
			toolbarLayout.getToolbar().setLeftButton(R.drawable.back, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}
		setContent(toolbarLayout, toolbarLayout.getBannerLayout());
	}

	protected void setTitle(String title) {
		toolbarLayout.getToolbar().setTitle(title);
	}

	

	public void pushScreen(ToolbarScreen screen) {
		pushScreen(screen, true, null);
	}

	protected void setTitle(int titleRes) {
		toolbarLayout.getToolbar().setTitle(titleRes);
	}

	protected void setToolbarLeftView(View view) {
		toolbarLayout.getToolbar().setLeftView(view);
	}

	protected void setToolbarLogo(int drawableResId) {
		toolbarLayout.getToolbar().setLogo(drawableResId);
	}

	protected void setToolbarRightView(View view) {
		toolbarLayout.getToolbar().setRightView(view);
	}

	protected void setToolbarLeftButtonEnabled(boolean enabled) {
		toolbarLayout.getToolbar().setLeftButtonEnabled(enabled);
	}

	protected void setToolbarRightButtonEnabled(boolean enabled) {
		toolbarLayout.getToolbar().setRightButtonEnabled(enabled);
	}

	@Override
	protected TransitionAnimator getDefaultAnimator() {
		return new PushAnimator();
	}

	/**
	 * A bar that is already visible swaps its items, animated if requested; a hidden bar gets the
	 * items set directly and is then shown, animated if requested.
	 */
	protected void setBottomItems(List<StripItem> items, boolean animated) {
		ItemStripView bottomBar = toolbarLayout.getBottomBar();
		if (toolbarLayout.isBottomBarVisible()) {
			bottomBar.replaceItems(items, animated);

		} else {
			bottomBar.setItems(items);
			setBottomBarVisible(true, animated);
		}
	}

	public void pushScreen(ToolbarScreen screen, boolean animated, Navigator.NavigatorCallback callback) {
		navigator.push(screen, animated, callback);
	}

	@Override
	protected void setView(View view) {
		// Views go into the toolbar layout's body, so this also depends on onFirstLayout having
		// run.
		toolbarLayout.setView(view);
	}


	@Override
	public boolean onBackPressed() {
		// Never consumes a back press itself.
		return false;
	}

	@Override
	protected final void setStatusBarColor(int color) {
		navigator.setStatusBarColor(color);
	}

	@Override
	protected final void setNavigationBarColor(int color) {
		navigator.setNavigationBarColor(color);
	}

	public final Navigator getNavigationController() {
		return navigator;
	}

	public final ToolbarView getToolbar() {
		return toolbarLayout.getToolbar();
	}

	@Override
	public boolean isRootOfRootStack() {
		// True only when the navigator is the root of the root stack and this screen is first in
		// its stack.
		return getNavigationController().isRootOfRootStack() && isFirstInStack();
	}

	/**
	 * Pops this screen, animated, or its navigator when this screen is alone in it.
	 */
	public void goBack() {
		dismiss(true, (Navigator.PopCallback) null);
	}

	/**
	 * Must be called before first layout, since onFirstLayout calls navigator.canGoBack.
	 */
	public void setNavigationController(Navigator navigator) {
		this.navigator = navigator;
	}

	protected View getToolbarLeftView() {
		return getToolbar().getLeftView();
	}

	protected View getToolbarRightView() {
		return getToolbar().getRightView();
	}
}
