/*
 * Animates a filled bar sliding left to right across the vertical centre of the view, sized as
 * fractions of the view, and repeating endlessly. Each onDraw derives the position from the time
 * since construction and then invalidates, so frames keep coming while the view is shown.
 */
package com.jalrenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.jalrenor.utils.DisplayUtils;

public class ShimmerView extends View {
  private final float speed;
  private final float widthFraction;
  private final float heightFraction;
  private final long startTime;
  private final int period = 500;
  private final Paint paint;

  public ShimmerView(Context context, float widthFraction, float heightFraction, int paintColor) {
    super(context);
    this.widthFraction = widthFraction;
    this.heightFraction = heightFraction;
    // 500 dp per second, expressed as pixels per millisecond.
    speed = DisplayUtils.dpToPx(500.0F) / 1000f;
    paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(paintColor);
    paint.setAntiAlias(true);
    startTime = System.currentTimeMillis();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = getWidth();
    int h = getHeight();

    int sw = Math.round(w * widthFraction);
    int sh = Math.round(h * heightFraction);

    // The bar enters from the left edge and leaves past the right edge, then wraps around.
    long time = System.currentTimeMillis() - startTime;
    // One cycle covers w + 2·sw pixels: for w = 300 and sw = 60 the bar's left edge runs from -60
    // to 360, starting fully hidden and ending fully past the right edge.
    int position = Math.round(time * speed % (w + 2 * sw)) - sw;
    int y = Math.round(0.5f * (h - sh));
    canvas.drawRect(position, y, position + sw, y + sh, paint);
    invalidate();
  }
}
