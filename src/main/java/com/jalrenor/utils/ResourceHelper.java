package com.jalrenor.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.jalrenor.app.AppContextHolder;

/**
 * Resource access through the app context.
 */
public class ResourceHelper {

    public static String getString(int resId) {
        return AppContextHolder.getContext().getString(resId);
    }

    public static Drawable getDrawable(int resId) {
        return AppContextHolder.getContext().getDrawable(resId);
    }

    /**
     * A copy of the drawable with every opaque pixel in the given colour; other users of the
     * resource are not affected.
     */
    public static Drawable getTintedDrawable(int resId, int color) {
        Drawable drawable = getDrawable(resId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
