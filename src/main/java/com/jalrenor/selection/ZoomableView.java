/*
 * Holds one zoom content view and an optional overlay. onMeasure sizes the content to fit this
 * view at contentWidth:contentHeight, and onLayout centres it; zoom and pan are then applied only
 * as scale and translation, never as a new layout. A ScaleGestureDetector zooms around the pinch
 * focus and an AdvancedGestureDetector pans. Each change passes through applyZoom, which clamps
 * translation so the content cannot leave the view's edges. onTouchEvent manages the parent's
 * disallow-intercept flag, so a surrounding pager keeps paging until the content is zoomed.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.utils.AdvancedGestureDetector;
import com.jalrenor.utils.ScaleUtils;

/**
 * Shows zoom content fitted and centred; pinching zooms it up to maxZoom times the fitted size and
 * a drag pans it while zoomed. An overlay view (a spinner, a message) fills the view above it.
 */
public class ZoomableView extends ViewGroup {
    private final ScaleGestureDetector scaleDetector;
    private final AdvancedGestureDetector panDetector;
    private View zoomContent;
    private View overlayContent;
    private int contentWidth, contentHeight;
    /**
     * A zoom of 1 is the fitted size. Translation is in pixels from the centred position.
     */
    private float maxZoom = 1;
    private float zoom = 1;
    private float translationX, translationY;

    public ZoomableView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                // The content point under the focus stays under it.
                float fx = detector.getFocusX() - getWidth() / 2f;
                // The focus is measured from the view's centre, matching the centre pivot set in
                // applyZoom.
                float fy = detector.getFocusY() - getHeight() / 2f;
                // Example: focus 100 px right of centre, translation 0, zoom 1 to 2 gives
                // translationX = 100 − 2 × 100 = −100. The content point that sat at +100 would
                // scale to +200 and is shifted back to +100.
                translationX = fx - newZoom / zoom * (fx - translationX);
                translationY = fy - newZoom / zoom * (fy - translationY);
                zoom = newZoom;
                applyZoom();
                return true;
            }
        });
        panDetector = new AdvancedGestureDetector(context, null, new AdvancedGestureDetector.ScrollListener() {
            @Override
            public boolean onScroll(int dx, int dy, Point point) {
                // Kept so the edge test can tell whether applyZoom's clamp cancelled the
                // horizontal move.
                float oldX = translationX;
                // dx is positive when the finger moves right, so the content follows the finger.
                translationX += dx;
                translationY += dy;
                applyZoom();
                // At the edge a sideways drag goes back to the pager.
                if (translationX == oldX && Math.abs(dx) > Math.abs(dy) && !scaleDetector.isInProgress()
                        && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            // The drag ends where the finger lifts, with no momentum.
            @Override
            public void onFling(int vx, int vy, Point point) {
            }
        }, null);
    }

    /**
     * Null removes the overlay.
     */
    public void setOverlayContentView(View view) {
        if (overlayContent != null) {
            removeView(overlayContent);
        }
        overlayContent = view;
        if (view != null) {
            addView(view);
        }
    }

    /**
     * contentWidth and contentHeight are the content's own size, which sets its aspect.
     */
    public void setZoomContent(View view, int contentWidth, int contentHeight, float maxZoom) {
        if (zoomContent != null) {
            removeView(zoomContent);
        }
        zoomContent = view;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.maxZoom = maxZoom;
        // Below the overlay.
        addView(view, 0);
        // New content starts fitted and centred.
        resetZoom();
    }

    public void resetZoom() {
        zoom = 1;
        translationX = 0;
        translationY = 0;
        applyZoom();
    }

    private void applyZoom() {
        if (zoomContent == null) {
            return;
        }
        // A side larger than the view may pan until its edge meets the view's edge; a smaller one
        // stays centred.
        float maxX = Math.max(0, (zoomContent.getMeasuredWidth() * zoom - getWidth()) / 2);
        float maxY = Math.max(0, (zoomContent.getMeasuredHeight() * zoom - getHeight()) / 2);
        // Example: content measured 800 wide at zoom 2 in a 1000 wide view gives maxX = (1600 −
        // 1000) / 2 = 300.
        translationX = Math.max(-maxX, Math.min(maxX, translationX));
        translationY = Math.max(-maxY, Math.min(maxY, translationY));
        // The pivot at the content's centre scales it about its own centre, which stays at the
        // view's centre after onLayout.
        zoomContent.setPivotX(zoomContent.getMeasuredWidth() / 2f);
        zoomContent.setPivotY(zoomContent.getMeasuredHeight() / 2f);
        zoomContent.setScaleX(zoom);
        zoomContent.setScaleY(zoom);
        zoomContent.setTranslationX(translationX);
        zoomContent.setTranslationY(translationY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (zoomContent != null) {
            // Without a positive content size the scale is 0, and the content is measured 0 by 0.
            float scale = contentWidth > 0 && contentHeight > 0
                    ? ScaleUtils.getFitScale(contentWidth, contentHeight, width, height, ScaleUtils.FitMode.Fit) : 0;
            zoomContent.measure(MeasureSpec.makeMeasureSpec(Math.round(contentWidth * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(contentHeight * scale), MeasureSpec.EXACTLY));
        }
        if (overlayContent != null) {
            overlayContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (zoomContent != null) {
            int left = (r - l - zoomContent.getMeasuredWidth()) / 2;
            int top = (b - t - zoomContent.getMeasuredHeight()) / 2;
            zoomContent.layout(left, top, left + zoomContent.getMeasuredWidth(), top + zoomContent.getMeasuredHeight());
            // The content's measured size may have changed, so the translation limits are worked
            // out again.
            applyZoom();
        }
        if (overlayContent != null) {
            overlayContent.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without content, no touch is taken here, which leaves the gesture to the parent.
        if (zoomContent == null) {
            return false;
        }
        int action = ev.getActionMasked();
        // While zoomed or pinching, the pager leaves the gesture to this view.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
                && (zoom > 1 || ev.getPointerCount() > 1) && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event. The scale detector goes first so that the pan's
        // isInProgress check reflects the current event.
        scaleDetector.onTouchEvent(ev);
        panDetector.dispatchTouchEvent(ev);
        return true;
    }
}
