/*
 * Holds the app's colours and sizes in one lazily created instance. Two colours can change through
 * setColors, and the accent, icon, checkmark and progress getters read them on each call, so a
 * view sees a change only when it next asks. Fixed greys are constants. Sizes convert dp through
 * DisplayUtils on every call. Every row-height getter returns getRowHeight.
 */
package com.jalrenor.ui;

import android.graphics.Color;

import com.jalrenor.utils.DisplayUtils;

/**
 * App-wide colours and sizes. The colours derive from the primary colours the activity sets: dark
 * text on light backgrounds. Sizes are pixels for the current display density.
 */
public class AppSettings {
    private static AppSettings instance;

    /**
     * The colours in use until setColors is called.
     */
    private int primaryColor = 0xff4a76a8;
    private int primaryDarkColor = 0xff2f5a8a;

    /**
     * Synchronized so that threads calling at the same moment still share one instance.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Returns the colour with its alpha replaced, alpha running from 0 to 1.
     */
    public static int withAlpha(int color, float alpha) {
        // Example: alpha 0.2 rounds to 51, which goes in the top byte while the red, green and
        // blue bytes stay as they were.
        return (Math.round(alpha * 255) << 24) | (color & 0x00ffffff);
    }

    public void setColors(int primaryColor, int primaryDarkColor) {
        this.primaryColor = primaryColor;
        this.primaryDarkColor = primaryDarkColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Text, icons and fills that stand out on white, and white text on it.
     */
    public int getAccentColor() {
        return primaryDarkColor;
    }

    public int getBackgroundColor() {
        return 0xffedeef0;
    }

    public int getTextColor() {
        return 0xff222222;
    }

    public int getIconColor() {
        return primaryDarkColor;
    }

    public int getCheckmarkColor() {
        return primaryColor;
    }

    /**
     * Secondary grey, for counters and labels.
     */
    public int getCounterColor() {
        return 0xff707070;
    }

    public int getPlaceholderColor() {
        return 0xffe1e3e6;
    }

    public int getProgressColor() {
        return primaryColor;
    }

    public int getProgressBackgroundColor() {
        // Primary colour at 20 percent opacity.
        return withAlpha(primaryColor, 0.2f);
    }

    public int getPadding() {
        return DisplayUtils.dpToPx(8);
    }

    public int getSpacing() {
        return DisplayUtils.dpToPx(8);
    }

    public int getIconWidth() {
        return DisplayUtils.dpToPx(24);
    }

    /**
     * One height for every list row: text rows and user rows share it (RelationScreen, for one,
     * gives text rows the height FollowersScreen gives user rows).
     */
    public int getRowHeight() {
        return DisplayUtils.dpToPx(56);
    }

    public int getItemHeight() {
        // Other names for the same height, so any row getter matches every other.
        return getRowHeight();
    }

    public int getItemSize() {
        return getRowHeight();
    }

    public int getListItemHeight() {
        return getRowHeight();
    }

    public int getUserRowHeight() {
        return getRowHeight();
    }
}
