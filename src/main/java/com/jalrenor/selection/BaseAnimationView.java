/*
 * Lays out each child at the x, y and size held in its ViewFrame layout params, so moving a child
 * means changing its frame and passing that frame to setFrame. onMeasure measures every child to
 * its frame's size and onLayout puts its top left corner at frame.x, frame.y. setFrame has a
 * shortcut: when the frame object is already attached and its size matches the child's last
 * measurement, it calls layout directly. In every other case it goes through the normal measure
 * and layout pass.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places each child at its ViewFrame, so an animation moves a child by changing its frame. A child
 * added without a frame fills the view.
 */
public class BaseAnimationView extends ViewGroup {

    public BaseAnimationView(Context context) {
        super(context);
    }

    public ViewFrame getFrame(View child) {
        return (ViewFrame) child.getLayoutParams();
    }

    /**
     * A frame of the same size only moves the child, with no new layout pass, so it may be set
     * while drawing.
     */
    public void setFrame(View child, ViewFrame frame) {
        // A different frame object goes through setLayoutParams, which asks for a new layout
        // itself.
        if (child.getLayoutParams() != frame) {
            child.setLayoutParams(frame);
        } else if (!child.isLayoutRequested() && child.getMeasuredWidth() == resolveWidth(frame)
                && child.getMeasuredHeight() == resolveHeight(frame)) {
            // Example: a child measured 100 by 50 whose frame moves to x 20, y 30 is laid out at
            // (20, 30, 120, 80). The size is unchanged, so no measuring is needed.
            child.layout(frame.x, frame.y, frame.x + child.getMeasuredWidth(), frame.y + child.getMeasuredHeight());
            invalidate();
        } else {
            // Same frame object, but its size changed or a layout is already pending, so the child
            // must be measured again in a full pass.
            requestLayout();
        }
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT are both negative, so either one resolves to this view's own
     * measured width.
     */
    private int resolveWidth(ViewFrame frame) {
        return frame.width < 0 ? getMeasuredWidth() : frame.width;
    }

    private int resolveHeight(ViewFrame frame) {
        return frame.height < 0 ? getMeasuredHeight() : frame.height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view takes the size its parent offers, whatever the spec mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewFrame frame = getFrame(child);
            child.measure(MeasureSpec.makeMeasureSpec(resolveWidth(frame), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(resolveHeight(frame), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewFrame frame = getFrame(child);
            child.layout(frame.x, frame.y, frame.x + child.getMeasuredWidth(), frame.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected ViewFrame generateDefaultLayoutParams() {
        // A child added without params fills the view at (0, 0), since x and y start at zero.
        return new ViewFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewFrame generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewFrame(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof ViewFrame;
    }
}
