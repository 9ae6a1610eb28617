/*
 * Draws optional one-pixel light grey lines along the top and bottom edges, with each side styled
 * on its own. Full spans the whole width, Partial starts at the app spacing inset from the left,
 * and None draws nothing.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.jalrenor.ui.AppSettings;

public class DividerView extends View {

    public enum DividerStyle {None, Partial, Full}

    private final DividerStyle topStyle;
    private final DividerStyle bottomStyle;
    private final int dividerInset;
    private final Paint dividerPaint;

    public DividerView(Context context, DividerStyle topStyle, DividerStyle bottomStyle) {
        super(context);

        this.topStyle = topStyle;
        this.bottomStyle = bottomStyle;
        dividerInset = AppSettings.getInstance().getSpacing();
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(Color.LTGRAY);
    }

    /**
     * The top line covers pixel row 0 and the bottom line row h - 1. For example, on a view 50
     * pixels tall with an inset of 16, a Partial bottom line fills x from 16 to the width and y
     * from 49 to 50.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        switch (topStyle) {
            case Partial:
                canvas.drawRect(dividerInset, 0, w, 1, dividerPaint);
                break;
            case Full:
                canvas.drawRect(0, 0, w, 1, dividerPaint);
                break;
        }
        switch (bottomStyle) {
            case Partial:
                canvas.drawRect(dividerInset, h - 1, w, h, dividerPaint);
                break;
            case Full:
                canvas.drawRect(0, h - 1, w, h, dividerPaint);
                break;
        }
    }

    /**
     * Takes the sizes the parent passes whatever the spec mode, so the view has no size of its own
     * and depends on its parent for both dimensions.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }
}
