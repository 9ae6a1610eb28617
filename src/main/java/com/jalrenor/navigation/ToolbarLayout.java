/*
 * Lays out a ToolbarView, a BannerView and an ItemStripView in a vertical column. The BannerView
 * gets the banner position and the FrameLayout that holds the screen's view, which setView swaps.
 * setBottomBarVisible shows or hides the bar, with an optional fade when showing.
 */
package com.jalrenor.navigation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrenor.ads.BannerView;

/**
 * A ToolbarScreen's content: the toolbar, the screen's view inside the banner view, and the bottom
 * bar, top to bottom. The bottom bar starts hidden.
 */
public class ToolbarLayout extends LinearLayout {

    private final ToolbarView toolbar;
    private final FrameLayout contentFrame;
    private final BannerView bannerLayout;
    private final ItemStripView bottomBar;

    public ToolbarLayout(Context context, BannerView.BannerPosition bannerPosition) {
        super(context);
        setOrientation(VERTICAL);

        toolbar = new ToolbarView(context);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentFrame = new FrameLayout(context);
        bannerLayout = new BannerView(context, contentFrame, bannerPosition);
        // Height 0 with weight 1: the banner area takes all the height the toolbar and bottom bar
        // leave.
        addView(bannerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        bottomBar = new ItemStripView(context);
        // GONE, not just invisible, so the bar takes no room until shown.
        bottomBar.setVisibility(GONE);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ToolbarView getToolbar() {
        return toolbar;
    }

    public ItemStripView getBottomBar() {
        return bottomBar;
    }

    public BannerView getBannerLayout() {
        return bannerLayout;
    }

    public boolean isBottomBarVisible() {
        return bottomBar.getVisibility() == VISIBLE;
    }

    /**
     * Shown animated, the bar fades in.
     */
    public void setBottomBarVisible(boolean visible, boolean animated) {
        // Hiding always happens at once; only showing can animate.
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
        if (visible && animated) {
            // Alpha is set to 0 first so the fade starts from invisible even if an earlier fade
            // left it at 1.
            bottomBar.setAlpha(0f);
            bottomBar.animate().alpha(1f);
        }
    }

    public void setView(View view) {
        // Holds one screen view at a time: the previous one is removed and the new one fills the
        // frame.
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
