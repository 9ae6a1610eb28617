/*
 * Draws a drawable scaled and centred by a fit mode, an optional border, and then clips everything
 * to a rounded rectangle or an oval. Clipping uses an alpha mask bitmap drawn last with DST_IN,
 * which keeps only the pixels under its opaque shape. The mask is built lazily in onDraw and
 * thrown away whenever size, corner radius or mode changes, so the next draw rebuilds it. Every
 * setter invalidates so the change shows on the next frame.
 */
package com.jalrenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalrenor.utils.ScaleUtils;

public class RoundedImageView extends View {
  private final Paint borderPaint;
  private final Paint fillPaint;
  private final Paint maskPaint;
  /**
   * Cached mask sized to the view; null means it must be rebuilt.
   */
  private Bitmap maskBitmap;
  private Drawable drawable;
  private int borderColor;
  private int borderWidth;
  private int cornerRadius;
  private ScaleUtils.FitMode fitMode = ScaleUtils.FitMode.Fill;
  private CornerMode mode = CornerMode.RoundedCorners;
  private RectF roundRect;

  public RoundedImageView(Context context) {
    super(context);

    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);

    fillPaint = new Paint();
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setAntiAlias(true);

    maskPaint = new Paint();
    maskPaint.setAntiAlias(true);
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    roundRect = new RectF();
    roundRect.left = 0f;
    roundRect.top = 0f;
    // Gives the view its own layer so the DST_IN mask acts on this view's pixels only.
    setLayerType(View.LAYER_TYPE_HARDWARE, null);
  }

  // Builds the alpha mask that clips the content to the rounded or oval shape.
  private void createMask() {
    int w = getWidth();
    int h = getHeight();
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bitmap);
    fillPaint.setColor(0x00000000);
    c.drawRect(0f, 0f, w, h, fillPaint);
    // Opaque white marks the area kept; everything else stays fully transparent and is cut away.
    fillPaint.setColor(0xffffffff);
    roundRect.right = w;
    roundRect.bottom = h;
    if (mode == CornerMode.RoundedCorners) {
      c.drawRoundRect(roundRect, cornerRadius, cornerRadius, fillPaint);
    } else if (mode == CornerMode.Oval) {
      c.drawOval(roundRect, fillPaint);
    }
    maskBitmap = bitmap;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = getWidth();
    int h = getHeight();
    if (drawable != null) {
      int iw = drawable.getIntrinsicWidth();
      // Drawables without an intrinsic size report a negative value; they are stretched to the
      // view size instead.
      if (iw < 0) {
        iw = w;
      }

      int ih = drawable.getIntrinsicHeight();
      if (ih < 0) {
        ih = h;
      }

      float factor = ScaleUtils.getFitScale(iw, ih, w, h, fitMode);
      // Bounds are set in the scaled canvas units, so the view size is divided by the factor
      // before centring: for a 200×100 view, a 100×100 image and a factor of 2, dx is 0 and dy is
      // round(-25), so the image spans -50 to 150 px vertically and is cropped evenly.
      int dx = Math.round((w / factor - iw) * 0.5f);
      int dy = Math.round((h / factor - ih) * 0.5f);
      drawable.setBounds(dx, dy, dx + iw, dy + ih);
      canvas.save();
      canvas.scale(factor, factor);
      drawable.draw(canvas);
      canvas.restore();
    }
    if (borderWidth > 0) {
      borderPaint.setColor(borderColor);
      // The stroke is centred on the view edge and its outer half falls outside, so doubling it
      // leaves borderWidth visible inside.
      borderPaint.setStrokeWidth(borderWidth * 2);
      roundRect.right = w;
      roundRect.bottom = h;
      if (mode == CornerMode.RoundedCorners) {
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, borderPaint);
      } else if (mode == CornerMode.Oval) {
        canvas.drawOval(roundRect, borderPaint);
      }
    }
    // No mask while the view has no size: a bitmap needs one.
    if ((cornerRadius > 0 || mode == CornerMode.Oval) && w > 0 && h > 0) {
      if (maskBitmap == null) {
        createMask();
      }
      // Drawn after the content and border so both are trimmed to the shape.
      canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    maskBitmap = null;
    invalidate();
  }

  public final void setBorderColor(int value) {
    borderColor = value;
    invalidate();
  }

  public final void setBorderWidth(int value) {
    borderWidth = value;
    invalidate();
  }

  public final void setCornerRadius(int value) {
    cornerRadius = value;
    maskBitmap = null;
    invalidate();
  }

  public final void setFitMode(ScaleUtils.FitMode fitMode) {
    this.fitMode = fitMode;
    invalidate();
  }

  public final void setImageBitmap(Bitmap bitmap) {
    drawable = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    invalidate();
  }

  public final void setImageDrawable(Drawable drawable) {
    this.drawable = drawable;
    invalidate();
  }

  public final void setMode(CornerMode mode) {
    this.mode = mode;
    maskBitmap = null;
    invalidate();
  }

  public enum CornerMode {
    RoundedCorners,
    Oval
  }
}
