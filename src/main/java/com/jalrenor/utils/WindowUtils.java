package com.jalrenor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Sizes of the system bars.
 */
public class WindowUtils {

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId == 0 ? 0 : resources.getDimensionPixelSize(resId);
    }

    /**
     * The navigation bar as the part of the real display the app area leaves out: a bar on the
     * right is (bar width, display height), one at the bottom (display width, bar height), none
     * (0, 0).
     */
    public static Insets getNavigationBarSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point appSize = new Point();
        Point realSize = new Point();
        display.getSize(appSize);
        display.getRealSize(realSize);
        if (realSize.x > appSize.x) {
            return new Insets(realSize.x - appSize.x, realSize.y);
        } else if (realSize.y > appSize.y) {
            return new Insets(realSize.x, realSize.y - appSize.y);
        }
        return new Insets(0, 0);
    }
}
