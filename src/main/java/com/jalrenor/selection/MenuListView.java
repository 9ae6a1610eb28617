/*
 * Builds a vertical menu of tappable rows, each made of an icon, a gap one spacing wide and a
 * caption. addItem creates a MenuItemView and gives it a selectable background. It then stacks the
 * row in the vertical container at the app item height and attaches the click listener to the
 * whole row. Rows appear in the order addItem is called.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.ViewHelper;

public class MenuListView extends ContainerFrame {

    private static class MenuItemView extends ContainerFrame {

        public MenuItemView(Context context, Drawable icon, String caption) {
            super(context);

            int spacing = AppSettings.getInstance().getSpacing();
            int itemHeight = AppSettings.getInstance().getItemHeight();

            RelativeLayout frame = new RelativeLayout(context);
            addView(frame);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The row is inset by spacing on every side, so inside an item itemHeight tall the row
            // is itemHeight - 2 * spacing high.
            params.setMargins(spacing, spacing, spacing, spacing);
            frame.addView(row, params);

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The icon width equals the row's inner height, which makes the icon area square. For
            // example, itemHeight 48 and spacing 8 give a 32 by 32 area, and FIT_CENTER scales the
            // image to fit inside it.
            row.addView(imageView, new LinearLayout.LayoutParams(itemHeight - spacing * 2, LinearLayout.LayoutParams.MATCH_PARENT));

            Space spacer = new Space(context);
            row.addView(spacer, new LinearLayout.LayoutParams(spacing, LinearLayout.LayoutParams.MATCH_PARENT));

            TextView textView = new AppTextView(context);
            // A width of zero with weight 1 lets the caption take whatever width is left after the
            // icon and the gap.
            row.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

            imageView.setImageDrawable(icon);
            textView.setText(caption);
        }
    }

    private final LinearLayout itemContainer;

    public MenuListView(Context context) {
        super(context);

        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);

        addView(itemContainer);
    }

    public void addItem(Drawable icon, String caption, View.OnClickListener clickListener) {
        int itemHeight = AppSettings.getInstance().getItemHeight();
        MenuItemView itemView = new MenuItemView(getContext(), icon, caption);
        ViewHelper.setSelectableBackground(itemView);
        itemContainer.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        itemView.setOnClickListener(clickListener);
    }
}
