package com.jalrenor.utils;

import android.content.Context;
import android.content.res.Resources;

import com.jalrenor.app.AppContextHolder;

/**
 * Density conversions for the app's display.
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        Context context = AppContextHolder.getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
