/*
 * Sizes each row of a selection list to the full width and to a height supplied by the listener.
 * It uses a vertical linear layout and a decoration that adds no offsets. Each row view is
 * recorded when its holder is created, so a later size change reported by the base class can
 * re-apply the new height to every recorded row. The listener passed to setListener must also
 * implement ItemHeightListener.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class LinearSelectionList<T extends SelectionList.SelectionItem> extends SelectionList<T> {
  public interface ItemHeightListener<T extends SelectionItem> extends SelectionListener<T> {
    int getItemHeight(SelectionList<T> list);
  }
  /**
   * Holds every row view created so far; nothing removes entries, so all of them are resized on
   * each later size change.
   */
  private final LinkedList<View> itemViews;
  private final RecyclerView.ItemDecoration decoration;
  private final LinearLayoutManager layoutManager;
  private ItemHeightListener<T> itemHeightListener;
  private int itemHeight;

  /**
   * Only calls setLayoutParams when the width or height differs; for example, params that are
   * already MATCH_PARENT by 48 with itemHeight 48 are left alone and trigger no new layout.
   */
  private void setItemViewLayoutParams(final View itemView) {
    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
    if (layoutParams == null) {
      itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          itemHeight));
    } else if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT ||
        layoutParams.height != itemHeight) {
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = itemHeight;
      itemView.setLayoutParams(layoutParams);
    }
  }

  @Override
  protected final void onSizeChanged(int width, int height, boolean isInitializationFinished) {
    // The height is fetched on every size change. On the first setup no rows exist yet, so rows
    // created later get it in onHolderCreated.
    itemHeight = itemHeightListener.getItemHeight(this);
    if (isInitializationFinished) {
      for (View itemView : itemViews) {
        setItemViewLayoutParams(itemView);
      }
    }
  }

  @Override
  protected final void onHolderCreated(RecyclerView.ViewHolder holder) {
    setItemViewLayoutParams(holder.itemView);
    itemViews.add(holder.itemView);
  }

  @Override
  protected final RecyclerView.ItemDecoration getItemDecoration() {
    return decoration;
  }

  @Override
  protected final LinearLayoutManager getLayoutManager() {
    return layoutManager;
  }

  @Override
  public final void setListener(SelectionListener<T> listener) {
    // A listener that is not an ItemHeightListener fails this cast; null passes through and leaves
    // the list unwired.
    itemHeightListener = (ItemHeightListener<T>) listener;
    super.setListener(listener);
  }

  public LinearSelectionList(Context context) {
    this(context, null);
  }
  public LinearSelectionList(Context context, AttributeSet attrs) {
    super(context, attrs, true);
    layoutManager = new LinearLayoutManager(context);
    decoration = new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
      }
    };
    itemViews = new LinkedList<>();
  }
}
