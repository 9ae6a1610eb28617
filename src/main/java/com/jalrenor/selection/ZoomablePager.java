/*
 * A PagerSource that, when synchronizeZoomLayouts is on (the default), resets the zoom of every
 * other ZoomableView child whenever the page changes. The handoff from panning to paging relies on
 * ZoomableView giving up its disallow-intercept request at the content's edge, so this pager's
 * intercept can start a drag.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.view.View;

/**
 * A pager of ZoomableViews: a zoomed page pans under the finger, and the pager takes the drag once
 * the page reaches its edge.
 */
public class ZoomablePager extends PagerSource {
    private boolean synchronizeZoomLayouts = true;

    public ZoomablePager(Context context) {
        super(context);
    }

    /**
     * When on, moving to another page resets the zoom of the pages left, so they come back whole;
     * when off, every page keeps its own zoom.
     */
    public void setSynchronizeZoomLayouts(boolean synchronizeZoomLayouts) {
        this.synchronizeZoomLayouts = synchronizeZoomLayouts;
    }

    @Override
    protected void onPageChanged(int index) {
        super.onPageChanged(index);
        if (synchronizeZoomLayouts) {
            View current = getCurrentPage();
            // Only the current page and its neighbours are children, so only those pages are
            // reset.
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                if (page != current && page instanceof ZoomableView) {
                    ((ZoomableView) page).resetZoom();
                }
            }
        }
    }
}
