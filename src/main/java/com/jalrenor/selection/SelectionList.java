/*
 * Hosts a RecyclerView and an empty-message view, and drives the rows through a listener that
 * creates, binds and counts items and hears selection changes. Nothing is wired until setListener
 * has supplied a listener and onMeasure or setListener sees a non-zero size; setupLayout then
 * installs the subclass's layout manager, its decoration and the adapter. The list of selected
 * indices is shared by clicks, select, the insert, remove and move helpers (which shift it to
 * follow the rows) and binding, which reads it to show each row's state. Subclasses supply the
 * layout manager, the decoration and hooks for size changes and new holders.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.ui.AppSettings;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class SelectionList<T extends SelectionList.SelectionItem> extends ContainerFrame {
  public enum SelectionMode {
    None,
    SingleSelection,
    MultiSelection
  }
  public static class SelectionItem extends ContainerFrame {
    public SelectionItem(Context context) {
      this(context, null);
    }
    public SelectionItem(Context context, AttributeSet attrs) {
      super(context, attrs);
      setBackgroundColor(Color.WHITE);
    }
    public void onReset() {
    }
    private boolean selected;

    public final boolean getSelected() {
      return selected;
    }
    public void applySelection(boolean value, boolean animate) {
      this.selected = value;
    }
  }
  public interface SelectionListener<T extends SelectionItem> {
    T createItem(SelectionList<T> list);
    void bindItem(SelectionList<T> list, T view, int index);
    int getItemCount(SelectionList<T> list);
    void onItemSelected(SelectionList<T> list, T view, int index);
    void onItemDeselected(SelectionList<T> list, T view, int index);
  }

  /**
   * Wraps the frame built in createHolder; a click on that frame goes to onItemClicked.
   */
  private final class Holder extends RecyclerView.ViewHolder {
    public Holder(View view) {
      super(view);
      view.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          onItemClicked(Holder.this);
        }
      });
    }
  }

  // The item view is the first child of the holder's container frame.
  private T getItemView(Holder holder) {
    return (T) ((ContainerFrame) holder.itemView).getChildAt(0);
  }
  private final RecyclerView.Adapter<Holder> adapter;

  protected abstract void onSizeChanged(int width, int height, boolean isInitializationFinished);
  /**
   * Runs only when both sizes are non-zero and a listener is set. The first run wires the layout
   * manager, adapter and decoration with animation off. Every run passes the size to
   * onSizeChanged, whose flag is false on that first run, and then marks the list initialized.
   */
  private void setupLayout(int width, int height) {
    if (width != 0 && height != 0 && listener != null) {
      if (!initialized) {
        setAnimationEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
        // Clears decorations left from an earlier setup so that only one is installed.
        while (recyclerView.getItemDecorationCount() != 0) {
          recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(getItemDecoration());
      }
      onSizeChanged(width, height, initialized);
      recyclerView.requestLayout();
      initialized = true;
      updateEmptyMessage();
    }
  }

  /**
   * Does nothing when the row's stored state already equals value. In None mode no index is
   * stored, so each click notifies onItemSelected again. In SingleSelection, poll drops the
   * previous index, and its row is unchecked only if it is still bound. Deselecting clears all
   * indices without notifying.
   */
  private void updateSelection(Holder holder, boolean value, boolean animate,
      boolean notifyListener) {
    T item = getItemView(holder);
    int index = holder.getAdapterPosition();
    if (value != selectedIndices.contains(index)) {
      if (selectionMode == SelectionMode.None) {
        if (value) {
          if (notifyListener) {
            listener.onItemSelected(this, item, index);
          }
        }
      } else if (selectionMode == SelectionMode.SingleSelection) {
        if (value) {
          if (!selectedIndices.isEmpty()) {
            int selectedItemIndex = selectedIndices.poll();
            T selectedItem = getItem(selectedItemIndex);
            if (selectedItem != null) {
              selectedItem.applySelection(false, animate);
            }
          }
          selectedIndices.add(index);
          item.applySelection(true, animate);
          if (notifyListener) {
            listener.onItemSelected(this, item, index);
          }
        } else {
          selectedIndices.clear();
          item.applySelection(false, animate);
        }
      } else if (selectionMode == SelectionMode.MultiSelection) {
        if (value) {
          selectedIndices.add(index);
          item.applySelection(true, animate);
          if (notifyListener) {
            listener.onItemSelected(this, item, index);
          }
        } else {
          // The Object cast makes remove match by value, not by position: with [4, 7], removing
          // index 7 leaves [4].
          selectedIndices.remove((Object) index);
          item.applySelection(false, animate);
          if (notifyListener) {
            listener.onItemDeselected(this, item, index);
          }
        }
      }
    }
  }

  private void onItemClicked(Holder holder) {
    // In SingleSelection, clicking the selected row again leaves it selected, since
    // updateSelection sees no change; MultiSelection toggles the row instead.
    if (selectionMode == SelectionMode.None || selectionMode == SelectionMode.SingleSelection) {
      updateSelection(holder, true, true, true);
    } else if (selectionMode == SelectionMode.MultiSelection) {
      int index = holder.getAdapterPosition();
      updateSelection(holder, !selectedIndices.contains(index), true, true);
    }
  }

  private LinkedList<Integer> selectedIndices;
  private SelectionMode selectionMode;
  private SelectionListener<T> listener;
  protected abstract void onHolderCreated(RecyclerView.ViewHolder holder);
  protected abstract RecyclerView.ItemDecoration getItemDecoration();

  // Drops the removed index and shifts the selected indices after it down by one.
  private void onItemRemoved(int index) {
    // Integer.valueOf removes by value. With [2, 5], removing row 3 gives [2, 4], and removing row
    // 2 gives [4].
    selectedIndices.remove(Integer.valueOf(index));
    ListIterator<Integer> iterator = selectedIndices.listIterator();
    while (iterator.hasNext()) {
      int itemIndex = iterator.next();
      if (itemIndex > index) {
        --itemIndex;
        iterator.set(itemIndex);
      }
    }
  }

  private Parcelable savedState;

  private boolean initialized;
  private final MessageView emptyView;
  private void updateEmptyMessage() {
    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
    // A message is passed only when an adapter is attached and reports zero rows; otherwise null
    // is passed.
    String message = adapter == null || adapter.getItemCount() != 0 ? null : emptyMessage;
    emptyView.setMessage(message);
  }
  private String emptyMessage;

  // Shifts the selected indices at or after the inserted position up by one.
  private void onItemInserted(int index) {
    ListIterator<Integer> iterator = selectedIndices.listIterator();
    while (iterator.hasNext()) {
      int itemIndex = iterator.next();
      // Example: with [2, 5], inserting at 2 gives [3, 6], while inserting at 6 leaves [2, 5].
      if (itemIndex >= index) {
        ++itemIndex;
        iterator.set(itemIndex);
      }
    }
  }

  /**
   * Detaches the adapter, decorations and layout manager and drops bound holders, the selection
   * and the listener. With the listener null, setupLayout does nothing until a new one is set.
   */
  private void reset() {
    initialized = false;
    recyclerView.setAdapter(null);
    while (recyclerView.getItemDecorationCount() != 0) {
      recyclerView.removeItemDecorationAt(0);
    }
    recyclerView.setLayoutManager(null);
    holders.clear();
    selectedIndices.clear();
    listener = null;
  }

  protected abstract LinearLayoutManager getLayoutManager();
  private final RecyclerView recyclerView;
  private final RecyclerView.ItemAnimator itemAnimator;

  /**
   * The animator captured in the constructor is put back on enable; disabling first ends any
   * running animations.
   */
  private void setAnimationEnabled(boolean enabled) {
    if (enabled) {
      recyclerView.setItemAnimator(itemAnimator);
    } else {
      itemAnimator.endAnimations();
      recyclerView.setItemAnimator(null);
    }
  }

  private final HashSet<Holder> holders;

  /**
   * Example: with [1, 4], moving 1 to 3 removes 1 and shifts 4 to 3. Inserting at 3 shifts it back
   * to 4, and then 3 is added, giving [4, 3].
   */
  private void onItemMoved(int fromPosition, int toPosition) {
    boolean selected = selectedIndices.contains(fromPosition);
    onItemRemoved(fromPosition);
    onItemInserted(toPosition);
    // A selected row stays selected at its new position.
    if (selected) {
      selectedIndices.add(toPosition);
    }
  }

  /**
   * Stores null when no layout manager is attached, as after reset.
   */
  public final void saveState() {
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    savedState = layoutManager == null ? null : layoutManager.onSaveInstanceState();
  }

  /**
   * The saved state is used once and then dropped, even when no layout manager is attached to take
   * it.
   */
  public final void restoreState() {
    if (savedState != null) {
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      if (layoutManager != null) {
        layoutManager.onRestoreInstanceState(savedState);
      }
      savedState = null;
    }
  }

  private final boolean showDividers;
  private int height;
  private int width;

  /**
   * Like removeItem and insertItem, this is ignored before initialization. The indices are shifted
   * before the adapter is notified, so they already match when rows are rebound.
   */
  public final void moveItem(int fromPosition, int toPosition, boolean animate) {
    if (initialized) {
      setAnimationEnabled(animate);
      onItemMoved(fromPosition, toPosition);
      recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
    }
  }

  /**
   * Scans the holders that are bound and not yet recycled for the largest adapter position.
   * Integer.MIN_VALUE means the list is uninitialized or has no bound rows.
   */
  public final int getLastVisibleIndex() {
    if (!initialized || holders.isEmpty()) {
      return Integer.MIN_VALUE;
    }
    int max = Integer.MIN_VALUE;
    for (Holder holder : holders) {
      int index = holder.getAdapterPosition();
      if (max < index) {
        max = index;
      }
    }
    return max;
  }

  /**
   * Rebuilds the list with the current listener; because this goes through reset, the selection is
   * cleared.
   */
  public final void applyListener() {
    setListener(listener);
  }
  public final void removeItem(int index, boolean animate) {
    if (initialized) {
      setAnimationEnabled(animate);
      onItemRemoved(index);
      recyclerView.getAdapter().notifyItemRemoved(index);
      updateEmptyMessage();
    }
  }
  public final void select(int index, boolean animate) {
    // A bound row is updated (which stores the index); otherwise the index is only stored, even
    // before initialization, and the row shows it when bound. setListener's reset clears it again.
    Holder holder = initialized ? (Holder) recyclerView.findViewHolderForAdapterPosition(index) : null;
    if (holder != null) {
      updateSelection(holder, true, animate, false);
    } else if (!selectedIndices.contains(index)) {
      selectedIndices.add(index);
    }
  }
  public final void changeItem(int index, boolean animate) {
    if (initialized) {
      setAnimationEnabled(animate);
      // Only asks the adapter to rebind the row; the selection indices are untouched.
      recyclerView.getAdapter().notifyItemChanged(index);
    }
  }

  /**
   * Searches the bound holders one by one; returns null before initialization or when no bound row
   * has that position.
   */
  public final T getItem(int index) {
    if (initialized) {
      for (Holder holder : holders) {
        if (holder.getAdapterPosition() == index) {
          return getItemView(holder);
        }
      }
    }
    return null;
  }

  /**
   * showDividers makes createHolder add a divider under each row.
   */
  public SelectionList(Context context, AttributeSet attrs, boolean showDividers) {
    super(context, attrs);
    setBackgroundColor(AppSettings.getInstance().getBackgroundColor());
    this.showDividers = showDividers;
    selectionMode = SelectionMode.None;
    recyclerView = new RecyclerView(context);
    addView(recyclerView);
    itemAnimator = recyclerView.getItemAnimator();
    selectedIndices = new LinkedList<>();
    emptyView = new MessageView(context);
    addView(emptyView);
    holders = new HashSet<>();
    // The adapter calls the listener in its callbacks, so it is attached only by setupLayout, once
    // a listener exists.
    adapter = new RecyclerView.Adapter<Holder>() {
      @Override
      public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
      }
      public void releaseHolder(Holder holder) {
        holders.remove(holder);
        getItemView(holder).onReset();
      }
      public void bindHolder(Holder holder, int position) {
        // The HashSet keeps a rebound holder only once, and releaseHolder removes it on recycling.
        holders.add(holder);
        T item = getItemView(holder);
        listener.bindItem(SelectionList.this, item, position);
        // The row shows its stored selection without animation, read through isSelected.
        item.applySelection(isSelected(position), false);
      }
      public Holder createHolder(ViewGroup parent, int viewType) {
        T item = listener.createItem(SelectionList.this);
        ContainerFrame frame = new ContainerFrame(getContext());
        // The item goes in first so that getItemView finds it at child 0; the divider follows it.
        frame.addView(item);
        if (showDividers) {
          frame.addView(new DividerView(getContext(), DividerView.DividerStyle.None,
              DividerView.DividerStyle.Full));
        }
        Holder holder = new Holder(frame);
        onHolderCreated(holder);
        return holder;
      }

      @Override
      public void onViewRecycled(Holder holder) {
        releaseHolder(holder);
      }

      @Override
      public void onBindViewHolder(Holder holder, int position) {
        bindHolder(holder, position);
      }

      @Override
      public int getItemCount() {
        return listener.getItemCount(SelectionList.this);
      }
    };
  }

  // Starts a fresh selection and unchecks the previously selected items that are visible.
  public final void setSelectionMode(SelectionMode selectionMode) {
    // Before initialization only the mode changes, and indices stored by select are kept. Selected
    // rows that are off-screen need no unchecking, since binding reads the new, empty list.
    this.selectionMode = selectionMode;
    if (initialized) {
      LinkedList<Integer> selectedIndices = this.selectedIndices;
      this.selectedIndices = new LinkedList<>();
      LinearLayoutManager layoutManager =
          (LinearLayoutManager) recyclerView.getLayoutManager();
      int first = layoutManager.findFirstVisibleItemPosition();
      int last = layoutManager.findLastVisibleItemPosition();
      if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION) {
        for (int i = first; i <= last; i++) {
          if (selectedIndices.contains(i)) {
            T item = getItem(i);
            if (item != null) {
              item.applySelection(false, false);
            }
          }
        }
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int newWidth = MeasureSpec.getSize(widthMeasureSpec);
    int newHeight = MeasureSpec.getSize(heightMeasureSpec);
    // setupLayout runs only when the measured size changes, and it runs before the frame measures
    // its children.
    if (newWidth != width || newHeight != height) {
      width = newWidth;
      height = newHeight;
      setupLayout(width, height);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public final int getFirstVisibleIndex() {
    if (!initialized || holders.isEmpty()) {
      return Integer.MIN_VALUE;
    }
    int min = Integer.MAX_VALUE;
    for (Holder holder : holders) {
      int index = holder.getAdapterPosition();
      if (min > index) {
        min = index;
      }
    }
    return min;
  }

  /**
   * Every call runs reset first, so the selection and bound rows are dropped even when the same
   * listener is passed again.
   */
  public void setListener(SelectionListener<T> listener) {
    reset();
    this.listener = listener;
    setupLayout(getWidth(), getHeight());
  }

  public final List<Integer> getSelectedIndices() {
    if (initialized) {
      // Returns a copy, so changing it leaves the stored selection alone; returns null before
      // initialization.
      return (List<Integer>) selectedIndices.clone();
    } else {
      return null;
    }
  }

  public final boolean isSelected(int index) {
    // Returns false before initialization, even for an index already stored by select.
    return initialized ? selectedIndices.contains(index) : false;
  }

  public final void setEmptyMessage(int textId) {
    emptyMessage = getResources().getString(textId);
    updateEmptyMessage();
  }

  public final void setEmptyMessage(String emptyMessage) {
    this.emptyMessage = emptyMessage;
    updateEmptyMessage();
  }

  public final void insertItem(int index, boolean animate) {
    if (initialized) {
      setAnimationEnabled(animate);
      onItemInserted(index);
      recyclerView.getAdapter().notifyItemInserted(index);
      updateEmptyMessage();
    }
  }
}
