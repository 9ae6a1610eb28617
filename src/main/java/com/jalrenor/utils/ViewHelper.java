package com.jalrenor.utils;

import android.util.TypedValue;
import android.view.View;

/**
 * Shared view styling.
 */
public class ViewHelper {

    /**
     * Gives the view the theme's selectable item background, so presses show on it.
     */
    public static void setSelectableBackground(View view) {
        TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        view.setBackgroundResource(value.resourceId);
    }
}
