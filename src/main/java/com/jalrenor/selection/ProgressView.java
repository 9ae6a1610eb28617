/*
 * Draws a 270-degree arc whose start angle advances with uptime, one full turn per 1000 ms. onDraw
 * asks for the next frame every time, so the arc keeps turning as long as the view is drawn. The
 * colour starts as the app's progress colour.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.jalrenor.ui.AppSettings;

/**
 * Indeterminate progress: an arc turning once a second inside the view's square.
 */
public class ProgressView extends View {
    private final Paint paint;
    private final RectF arcRect = new RectF();

    public ProgressView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(AppSettings.getInstance().getProgressColor());
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the shorter side, and the arc's rect is inset by half a stroke
        // so the stroke stays inside. Example: 100 by 200 gives stroke 10 and the rect (5, 55, 95,
        // 145).
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - size + stroke) / 2;
        float top = (getHeight() - size + stroke) / 2;
        arcRect.set(left, top, left + size - stroke, top + size - stroke);
        // Example: uptime ending in 250 ms puts the start angle at 90 degrees.
        float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(arcRect, angle, 270, false, paint);
        postInvalidateOnAnimation();
    }
}
