package com.jalrenor.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.DisplayUtils;

import java.util.List;

/**
 * Lays out one child per item in a single row. Widths are equal and capped at maxItemWidth, and
 * the leftover width is split evenly into the gaps before, between and after the items.
 */
public class ItemStripView extends ViewGroup {

    private List<StripItem> items;

    private int rowHeight;
    private int maxItemWidth;

    public ItemStripView(Context context) {
        super(context);

        rowHeight = DisplayUtils.dpToPx(56f);
        maxItemWidth = DisplayUtils.dpToPx(96f);

        setBackgroundColor(AppSettings.getInstance().getPrimaryColor());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (items != null) {
            int width = r - l;
            int itemWidth = width / items.size();
            if (itemWidth > maxItemWidth) {
                itemWidth = maxItemWidth;
            }
            // Example: width 1500, 4 items and a cap of 288 give itemWidth 288 and margin (1500 -
            // 1152) / 5 = 69.
            int margin = (width - itemWidth * items.size()) / (items.size() + 1);
            int left = margin;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).layout(left, 0,
                        left + itemWidth, b - t);
                left += itemWidth + margin;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (items != null) {
            // Uses the same width rule as onLayout, so measured and laid-out sizes agree. The list
            // must be non-empty, since its size is the divisor.
            int itemWidth = MeasureSpec.getSize(widthMeasureSpec) / items.size();
            if (itemWidth > maxItemWidth) {
                itemWidth = maxItemWidth;
            }
            int heightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(
                        MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        heightSpec);
            }
        }

        // Height is always rowHeight, whatever the height spec asks for.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight);
    }

    /**
     * Replaces all children. The list is kept only for its size.
     */
    public void setItems(List<StripItem> items) {
        removeAllViews();
        this.items = items;
        for (StripItem item : items) {
            addView(new StripItemView(getContext(), item));
        }
    }

    /**
     * Like setItems; animated, the new items fade in.
     */
    public void replaceItems(List<StripItem> items, boolean animated) {
        setItems(items);
        if (animated) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setAlpha(0f);
                child.animate().alpha(1f);
            }
        }
    }
}
