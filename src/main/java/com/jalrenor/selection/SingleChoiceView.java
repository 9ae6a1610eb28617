/*
 * Shows a single-choice list of text rows, drawing a checkmark only on the selected row. It builds
 * a LinearSelectionList in SingleSelection mode. In setListener it adapts a ChoiceListener into
 * the list's item-height listener: rows are created as CheckItem, labelled from getItemText and
 * sized by getItemHeight. Selection is reported by index, and deselection is ignored.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.R;

public class SingleChoiceView extends ContainerFrame {
  public interface ChoiceListener {
    int getItemHeight(SingleChoiceView view);
    String getItemText(SingleChoiceView view, int index);
    void onItemSelected(SingleChoiceView view, int index);
    int getItemCount(SingleChoiceView view);
  }
  private final LinearSelectionList<CheckItem> list;

  /**
   * Each call builds a new adapter, and the list's setListener resets the list, dropping any
   * earlier selection. Passing null tears the list down.
   */
  public void setListener(final ChoiceListener listener) {
    if (listener == null) {
      list.setListener(null);
    } else {
      list.setListener(new LinearSelectionList.ItemHeightListener<CheckItem>() {
        public CheckItem createCheckItem(SelectionList<CheckItem> list) {
          return new CheckItem(getContext());
        }

        @Override
        public CheckItem createItem(SelectionList<CheckItem> list) {
          return createCheckItem(list);
        }

        @Override
        public int getItemHeight(SelectionList<CheckItem> list) {
          return listener.getItemHeight(SingleChoiceView.this);
        }

        @Override
        public void bindItem(SelectionList<CheckItem> list, CheckItem view, int index) {
          view.setLabel(listener.getItemText(SingleChoiceView.this, index));
        }

        @Override
        public void onItemSelected(SelectionList<CheckItem> list, CheckItem view, int index) {
          listener.onItemSelected(SingleChoiceView.this, index);
        }

        @Override
        public void onItemDeselected(SelectionList<CheckItem> list, CheckItem view, int index) {
        }

        @Override
        public int getItemCount(SelectionList<CheckItem> list) {
          return listener.getItemCount(SingleChoiceView.this);
        }
      });
    }
  }

  public final void setEmptyMessage(int textId) {
    list.setEmptyMessage(textId);
  }
  public void setEmptyMessage(String emptyMessage) {
    list.setEmptyMessage(emptyMessage);
  }
  /**
   * Call this after setListener, since setting a listener clears stored selections. No listener
   * notification follows.
   */
  public void select(int index, boolean animate) {
    list.select(index, animate);
  }

  public SingleChoiceView(Context context) {
    super(context);
    list = new LinearSelectionList<>(context);
    // The mode is set once here; the list's reset leaves the mode alone, so it holds across
    // listener changes.
    list.setSelectionMode(SelectionList.SelectionMode.SingleSelection);
    addView(list);
  }

  private static class CheckItem extends SelectionList.SelectionItem {
    private TextView label;
    private ImageView checkmark;

    /**
     * Selected rows get the checkmark tinted with the app's checkmark colour, and deselected rows
     * get no drawable; animate is not used.
     */
    @Override
    public void applySelection(boolean value, boolean animate) {
      super.applySelection(value, animate);
      Drawable tintedDrawable = value ? ResourceHelper.getTintedDrawable(R.drawable.checkmark,
          AppSettings.getInstance().getCheckmarkColor()) : null;
      checkmark.setImageDrawable(tintedDrawable);
    }

    public CheckItem(Context context) {
      super(context);
      // The row runs spacing, label, spacing, checkmark, spacing. The label has width 0 and weight
      // 1, so it takes what is left: with a row width of 360, spacing 16 and icon width 24, it
      // gets 360 - 48 - 24 = 288.
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.HORIZONTAL);
      addView(layout);
      label = new AppTextView(context);
      checkmark = new ImageView(context);
      checkmark.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      int spacing = AppSettings.getInstance().getSpacing();
      int iconWidth = AppSettings.getInstance().getIconWidth();
      layout.addView(new Space(context), new LinearLayout.LayoutParams(spacing,
          LinearLayout.LayoutParams.MATCH_PARENT));
      layout.addView(label, new LinearLayout.LayoutParams(0,
          LinearLayout.LayoutParams.MATCH_PARENT, 1));
      layout.addView(new Space(context), new LinearLayout.LayoutParams(spacing,
          LinearLayout.LayoutParams.MATCH_PARENT));
      layout.addView(checkmark, new LinearLayout.LayoutParams(iconWidth,
          LinearLayout.LayoutParams.MATCH_PARENT));
      layout.addView(new Space(context), new LinearLayout.LayoutParams(spacing,
          LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setLabel(String text) {
      label.setText(text);
    }
  }
}
