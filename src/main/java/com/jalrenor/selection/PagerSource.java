/*
 * Pages horizontally through views built on demand, keeping only the current page and its direct
 * neighbours as children, keyed by page index in pages. Each page is laid out at index times
 * (width + spacing), and the view scrolls its own content to the current page's offset. Touches
 * pass through dispatchTouchEvent, which feeds the velocity tracker, then onInterceptTouchEvent
 * and onTouchEvent, which start a drag past the horizontal slop and move scrollX. On release,
 * endDrag picks a target page and starts the Scroller, and settleStep advances it each frame.
 * setup must run first, since both touch handlers ignore touches while callbacks is null.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Pages through views that PageCallbacks builds on demand: only the current page and its
 * neighbours exist, a page leaving them is destroyed. A drag moves the pages; on release they
 * settle on the nearest page, or on the next one in a fling's direction. Pages lie spacing apart.
 */
public class PagerSource extends ViewGroup {

    public enum Orientation {
        Horizontal
    }

    public interface PageCallbacks {
        int getPageCount(PagerSource pagerSource);

        View createPage(PagerSource pagerSource, int index);

        void destroyPage(PagerSource pagerSource, View view);

        void onPageChanged(PagerSource pagerSource, int index);

        /**
         * A drag began; onScrollFinished follows once the pages have settled.
         */
        void onScrollStarted(PagerSource pagerSource);

        void onScrollFinished(PagerSource pagerSource);
    }

    private final SparseArray<View> pages = new SparseArray<>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private PageCallbacks callbacks;
    /**
     * Index of the page the pager rests on or is settling toward; it changes at release, not when
     * the settle ends.
     */
    private int currentIndex;
    private int spacing;
    /**
     * downX and downY mark where the gesture began, for the slop test; lastX is the previous
     * move's x, for scroll deltas.
     */
    private float downX, downY, lastX;
    /**
     * dragging lasts while a finger moves the pages. scrolling spans from onScrollStarted to
     * onScrollFinished, covering the drag and the settle after it.
     */
    private boolean dragging, scrolling;

    public PagerSource(Context context) {
        super(context);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Drops the pages of an earlier setup and shows startIndex.
     */
    public void setup(Orientation orientation, int startIndex, int spacing, PageCallbacks callbacks) {
        // The old pages go to the earlier callbacks before they are replaced. On the first call
        // pages is empty, so the loop never runs.
        for (int i = 0; i < pages.size(); i++) {
            this.callbacks.destroyPage(this, pages.valueAt(i));
        }
        pages.clear();
        removeAllViews();
        scroller.forceFinished(true);
        this.callbacks = callbacks;
        this.spacing = spacing;
        currentIndex = startIndex;
        updatePages();
        // A jump with no animation. Before the first layout getWidth is 0, so every offset is 0;
        // onSizeChanged sets the real position later.
        scrollTo(pageOffset(currentIndex), 0);
    }

    protected final View getCurrentPage() {
        return pages.get(currentIndex);
    }

    protected void onPageChanged(int index) {
        callbacks.onPageChanged(this, index);
    }

    private int pageOffset(int index) {
        // Example: width 1000 and spacing 20 put page 3 at 3 × 1020 = 3060.
        return index * (getWidth() + spacing);
    }

    private void updatePages() {
        int count = callbacks.getPageCount(this);
        // Walks backwards because removeAt shifts the entries after it.
        for (int i = pages.size() - 1; i >= 0; i--) {
            int index = pages.keyAt(i);
            // This also drops pages at or past a page count that has shrunk since they were made.
            if (index < currentIndex - 1 || index > currentIndex + 1 || index >= count) {
                View page = pages.valueAt(i);
                pages.removeAt(i);
                removeView(page);
                callbacks.destroyPage(this, page);
            }
        }
        // Example: currentIndex 0 with 5 pages creates 0 and 1; with a count of 0 the range is
        // empty and no page is made.
        for (int index = Math.max(0, currentIndex - 1); index <= Math.min(count - 1, currentIndex + 1); index++) {
            if (pages.get(index) == null) {
                View page = callbacks.createPage(this, index);
                pages.put(index, page);
                addView(page);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // Every page gets exactly this view's size.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < pages.size(); i++) {
            // Position comes from the page index, not from child order; the scroll offset brings
            // the current page into view.
            int left = pageOffset(pages.keyAt(i));
            pages.valueAt(i).layout(left, 0, left + r - l, b - t);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Page offsets follow the width: jump to the current page; a settle still running ends.
        scroller.forceFinished(true);
        scrollTo(pageOffset(currentIndex), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tracker is obtained once and cleared at each new gesture. Fed here, it sees every
        // event whether or not a child or the intercept takes it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.clear();
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (callbacks == null) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = ev.getY();
            // Pages still settling are caught by the new touch.
            if (!scroller.isFinished()) {
                // Stopping the settle and starting a drag at once means onInterceptTouchEvent
                // returns true, so the page underneath never gets this gesture.
                scroller.forceFinished(true);
                startDrag(ev);
            }
        } else if (action == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(ev.getX() - downX);
            // Only a mainly horizontal move past the slop becomes a drag; vertical gestures stay
            // with the page.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                startDrag(ev);
            }
        }
        // True takes the rest of the gesture away from the page.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Reached when no child took the down event, so the events come straight here and
                // the slop check has to run here too.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    int count = callbacks.getPageCount(this);
                    // Dragging is held within the neighbour pages. Example: page 2 of 5, width
                    // 1000 and spacing 0 allow scrollX from 1000 to 3000.
                    int min = pageOffset(Math.max(0, currentIndex - 1));
                    int max = pageOffset(Math.max(0, Math.min(count - 1, currentIndex + 1)));
                    // A finger moving right lowers scrollX, which shows the page to the left.
                    int x = Math.round(getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(min, Math.min(max, x)), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                }
                break;
        }
        // True keeps the whole gesture here, including a down that no child took.
        return true;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        if (getParent() != null) {
            // Stops ancestors from taking the gesture part way through the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A drag that catches a settle stays in the same scroll session, so onScrollStarted fires
        // once per session.
        if (!scrolling) {
            scrolling = true;
            callbacks.onScrollStarted(this);
        }
    }

    private void endDrag() {
        dragging = false;
        int stride = getWidth() + spacing;
        // Velocity in pixels per second, which is the unit minFlingVelocity uses.
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = velocityTracker.getXVelocity();
        int target;
        if (Math.abs(velocity) > minFlingVelocity) {
            // The page left of the scroll position, or the one after it for a fling to the left.
            target = (int) Math.floor((float) getScrollX() / stride) + (velocity < 0 ? 1 : 0);
        } else {
            // Example: stride 1020 and scrollX 1600 give 1.57, which rounds to page 2. A fling
            // from there lands on page 2 to the left (floor 1 plus 1) and page 1 to the right.
            target = Math.round((float) getScrollX() / stride);
        }
        int count = callbacks.getPageCount(this);
        // The target stays within one page of currentIndex and within 0 to count − 1.
        target = Math.max(0, Math.min(count - 1, Math.max(currentIndex - 1, Math.min(currentIndex + 1, target))));
        // A 300 ms decelerating move from the release position to the target's offset.
        scroller.startScroll(getScrollX(), 0, pageOffset(target) - getScrollX(), 0, 300);
        // Removing the step first keeps a single settle chain running.
        removeCallbacks(settleStep);
        postOnAnimation(settleStep);
        // Pages update at release, before the settle ends, so the target's neighbours already
        // exist while the view scrolls toward it.
        if (target != currentIndex) {
            currentIndex = target;
            updatePages();
            onPageChanged(target);
        }
    }

    /**
     * Steps the settle once a frame (posted, not drawn, so it runs wherever frames run).
     */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            // Once the scroller finishes, onScrollFinished fires only if no drag has started
            // since. A drag that caught the settle leaves scrolling set for its own release.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            } else if (scrolling && !dragging) {
                scrolling = false;
                callbacks.onScrollFinished(PagerSource.this);
            }
        }
    };
}
