/*
 * Builds a horizontal bar 56 dp high in the primary colour. Square left and right slots hold one
 * view each and are GONE while empty. The title takes the width left over, and a row of extra
 * views sits before the right slot. Buttons are StripItemViews, so their icons come out white.
 * Left and right views are kept in fields so they can be read back and enabled or disabled.
 */
package com.jalrenor.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ResourceHelper;

/**
 * The bar on top of a ToolbarScreen: a left slot, a logo, the title, extra right views and a right
 * slot, in that order. Slots and logo take no room while empty. Icons are drawn white on the
 * primary colour.
 */
public class ToolbarView extends LinearLayout {

    /**
     * 56 dp in pixels; every child is this tall, and the slots, logo and menu views are this wide
     * too.
     */
    private final int barHeight;
    private final FrameLayout leftSlot;
    private final ImageView logoView;
    private final TextView titleView;
    private final LinearLayout rightViews;
    private final FrameLayout rightSlot;

    private View leftView;
    private View rightView;

    public ToolbarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(AppSettings.getInstance().getPrimaryColor());

        barHeight = DisplayUtils.dpToPx(56f);
        int padding = AppSettings.getInstance().getPadding();

        leftSlot = new FrameLayout(context);
        leftSlot.setVisibility(GONE);
        // A square slot, barHeight on each side.
        addView(leftSlot, new LayoutParams(barHeight, barHeight));

        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.CENTER);
        logoView.setVisibility(GONE);
        addView(logoView, new LayoutParams(barHeight, barHeight));

        titleView = new AppTextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1: the title takes whatever width the other children leave.
        addView(titleView, new LayoutParams(0, barHeight, 1));

        rightViews = new LinearLayout(context);
        // Wraps its content, so it takes no width while empty.
        addView(rightViews, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));

        rightSlot = new FrameLayout(context);
        rightSlot.setVisibility(GONE);
        addView(rightSlot, new LayoutParams(barHeight, barHeight));
    }

    private View createButton(int buttonImage, View.OnClickListener clickListener) {
        return new StripItemView(getContext(), new StripItem(buttonImage, clickListener));
    }

    /**
     * Clears the slot first, so it holds at most one view; null leaves it empty and hidden.
     */
    private static void fillSlot(FrameLayout slot, View view) {
        slot.removeAllViews();
        if (view != null) {
            slot.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        slot.setVisibility(view != null ? VISIBLE : GONE);
    }

    /**
     * A disabled view is dimmed and takes no clicks.
     */
    private static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            // Half alpha marks the disabled state; null, when no view is set, is ignored.
            view.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    /**
     * Replaces any earlier left view with a white-tinted icon button.
     */
    public void setLeftButton(int buttonImage, View.OnClickListener clickListener) {
        setLeftView(createButton(buttonImage, clickListener));
    }

    public void setLeftView(View view) {
        leftView = view;
        fillSlot(leftSlot, view);
    }

    public View getLeftView() {
        return leftView;
    }

    /**
     * Acts on the view set last, button or not.
     */
    public void setLeftButtonEnabled(boolean enabled) {
        setViewEnabled(leftView, enabled);
    }

    public void setRightButton(int buttonImage, View.OnClickListener clickListener) {
        setRightView(createButton(buttonImage, clickListener));
    }

    public void setRightView(View view) {
        rightView = view;
        fillSlot(rightSlot, view);
    }

    public View getRightView() {
        return rightView;
    }

    public void setRightButtonEnabled(boolean enabled) {
        setViewEnabled(rightView, enabled);
    }

    /**
     * Adds a view left of the right slot, after those added before. A menu view gets a square
     * the bar's height, like a button; any other keeps its own width.
     */
    public void addRightView(View view, boolean menu) {
        // Nothing removes these: each call adds one more view.
        rightViews.addView(view, new LayoutParams(menu ? barHeight : LayoutParams.WRAP_CONTENT,
                barHeight));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    /**
     * The logo is always tinted white and, once set, stays visible; nothing here hides it again.
     */
    public void setLogo(int drawableResId) {
        logoView.setImageDrawable(ResourceHelper.getTintedDrawable(drawableResId, Color.WHITE));
        logoView.setVisibility(VISIBLE);
    }
}
