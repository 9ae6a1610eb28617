package com.jalrenor.utils;

/**
 * The size of a system bar in pixels.
 */
public class Insets {
    public final int width;
    public final int height;

    public Insets(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
