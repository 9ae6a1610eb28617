/*
 * An immutable pair of a drawable resource id and a click listener, read by StripItemView, through
 * which ToolbarView also builds its buttons.
 */
package com.jalrenor.navigation;

import android.view.View;

/**
 * One item of a screen's bottom bar: an icon and what a tap on it does.
 */
public class StripItem {

    private final int icon;
    private final View.OnClickListener clickListener;

    public StripItem(int icon, View.OnClickListener clickListener) {
        this.icon = icon;
        this.clickListener = clickListener;
    }

    public int getIcon() {
        return icon;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
