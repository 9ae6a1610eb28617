package com.jalrenor.utils;

/**
 * Scale factors that fit content into a box.
 */
public class ScaleUtils {

    public enum FitMode {
        /** The content covers the whole box; the overflow is cut. */
        Fill,
        /** The whole content shows inside the box. */
        Fit
    }

    public static float getFitScale(int contentWidth, int contentHeight, int width, int height, FitMode mode) {
        float scaleX = (float) width / contentWidth;
        float scaleY = (float) height / contentHeight;
        return mode == FitMode.Fill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
    }
}
