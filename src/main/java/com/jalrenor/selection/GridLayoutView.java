/*
 * Lays out selection items in an evenly spaced grid whose geometry comes from the listener. On
 * each size change, setupLayout asks the GridSpacingProvider for column count, spacing and item
 * height and derives the column width. The count and spacing then go to the layout manager, and
 * the item decoration puts the spacing above each item. Every item view created is recorded, sized
 * to the current cell, and resized on later size changes once the list is initialized.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class GridLayoutView<T extends SelectionList.SelectionItem> extends SelectionList<T> {

    /**
     * Supplies the grid geometry. setupLayout calls getColumnCount with the view width, then
     * getSpacing, then getItemHeight with the column width it has just computed.
     */
    public interface GridSpacingProvider<T extends SelectionList.SelectionItem> extends SelectionList.SelectionListener<T> {

        int getSpacing(SelectionList<T> selectionList);

        int getColumnCount(SelectionList<T> selectionList, int width);

        int getItemHeight(SelectionList<T> selectionList, int componentWidth);
    }

    private static class GridSpacingLayoutManager extends GridLayoutManager {

        private int edgeSpacing;
        private int innerSpacing;
        private int paddingStart;
        private int paddingEnd;

        GridSpacingLayoutManager(Context context) {
            super(context, 1);
        }

        // Left gets the edge spacing, bottom the inner spacing. Top and right stay 0: row gaps come
        // from the item decoration, and each cell is a column plus one spacing wide, so the last cell's gap
        // forms the right edge.
        @Override
        public int getPaddingLeft() {
            return edgeSpacing;
        }

        @Override
        public int getPaddingTop() {
            return paddingEnd;
        }

        @Override
        public int getPaddingRight() {
            return paddingStart;
        }

        @Override
        public int getPaddingBottom() {
            return innerSpacing;
        }

        final void setEdgeSpacing(int edgeSpacing) {
            this.edgeSpacing = edgeSpacing;
        }

        final void setInnerSpacing(int innerSpacing) {
            this.innerSpacing = innerSpacing;
        }
    }

    /**
     * Every item view created so far, kept so that a later size change can resize them all.
     * Entries are only added.
     */
    private final GridSpacingLayoutManager layoutManager;
    private final LinkedList<View> views;
    private final RecyclerView.ItemDecoration itemDecoration;
    private GridSpacingProvider<T> gridListener;

    /**
     * Grid geometry, recomputed by setupLayout on each size change and read by the decoration and
     * by setItemViewLayoutParams.
     */
    private int columnCount;
    private int columnWidth;
    private int spacing;
    private int itemHeight;

    public GridLayoutView(Context context) {
        this(context, null);
    }

    public GridLayoutView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, false);
        this.layoutManager = new GridSpacingLayoutManager(getContext());
        this.views = new LinkedList<>();
        this.itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
                outRect.top = spacing;
            }
        };
    }

    /**
     * Height is ignored. For example, width 1000, spacing 20 and 3 columns give (1000 - 40 - 40) /
     * 3 = 306 pixels per column, with the remainder lost to integer division. The item height is
     * then requested for 306.
     */
    private void setupLayout(int width, int height) {
        columnCount = gridListener.getColumnCount(this, width);
        spacing = gridListener.getSpacing(this);
        // Width left after both outer edges and the gaps between columns, split evenly
        columnWidth = (width - spacing * 2 - (columnCount - 1) * spacing) / columnCount;
        itemHeight = gridListener.getItemHeight(this, columnWidth);
    }

    /**
     * Gives the view the current column width and item height. It calls setLayoutParams only when
     * a value differs, because that call requests a new layout.
     */
    private void setItemViewLayoutParams(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(columnWidth, itemHeight));
        } else if (params.width != columnWidth || params.height != itemHeight) {
            params.width = columnWidth;
            params.height = itemHeight;
            v.setLayoutParams(params);
        }
    }

    @Override
    protected final void onSizeChanged(int width, int height, boolean initialized) {
        setupLayout(width, height);
        layoutManager.setSpanCount(columnCount);
        layoutManager.setEdgeSpacing(spacing);
        layoutManager.setInnerSpacing(spacing);
        // Existing views are resized only once the list is initialized. Views created later pick
        // up the current size in onHolderCreated.
        if (initialized) {
            for (View v : views) {
                setItemViewLayoutParams(v);
            }
        }
    }

    @Override
    protected final void onHolderCreated(RecyclerView.ViewHolder holder) {
        setItemViewLayoutParams(holder.itemView);
        views.add(holder.itemView);
    }

    @Override
    protected final RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    @Override
    protected final LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * The listener must implement GridSpacingProvider, or the cast throws ClassCastException. It
     * must be set before the first size change, because that change calls into it.
     */
    @Override
    public final void setListener(SelectionList.SelectionListener<T> listener) {
        gridListener = (GridSpacingProvider<T>) listener;
        super.setListener(listener);
    }
}
