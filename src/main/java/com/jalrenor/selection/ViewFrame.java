/*
 * BaseAnimationView's layout params: the inherited width and height, plus x and y, which start at
 * 0. set writes all four without asking for layout, so the frame is then passed to setFrame.
 */
package com.jalrenor.selection;

import android.view.ViewGroup;

/**
 * A child's place in a BaseAnimationView: x and y of its top left corner, and its width and height
 * (MATCH_PARENT fills the parent).
 */
public class ViewFrame extends ViewGroup.LayoutParams {
    public int x;
    public int y;

    public ViewFrame(int width, int height) {
        super(width, height);
    }

    public ViewFrame(ViewGroup.LayoutParams source) {
        super(source);
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
