/*
 * A white, scrollable panel shown as a popup: a 100dp header in the primary color with an icon and
 * a title, then a menu list. Each item added through addItem runs its own click handler and then
 * dismisses the panel. Dismissal reaches the panel's host only through the listener that
 * DismissibleView holds.
 */
package com.jalrenor.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.MenuListView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.WindowUtils;

public class ScrollPanel extends DismissibleView {

	/**
	 * Lays out icon, spacer and title in a row inset by the app spacing on every side, with the
	 * status bar height added on top so the row sits below it.
	 */
	private static class HeaderRow extends ContainerFrame {

		public HeaderRow(Context context, Drawable icon, String title) {
			super(context);

			int statusBarHeight = WindowUtils.getStatusBarHeight(context);
			int distance = AppSettings.getInstance().getSpacing();
			int height = DisplayUtils.dpToPx(100.0f);

			RelativeLayout relativeLayout = new RelativeLayout(context);
			addView(relativeLayout);

			LinearLayout linearLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams relativeParams =
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			relativeParams.setMargins(distance, statusBarHeight + distance, distance, distance);
			relativeLayout.addView(linearLayout, relativeParams);

			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageDrawable(icon);
			// The icon is as wide as the row's inner height, which keeps it square. Example: 100dp
			// = 300px, status bar 72, spacing 24 gives 300 - (72 + 48) = 180 wide, matching the
			// inner height 300 - 72 - 24 - 24 = 180.
			linearLayout.addView(imageView, new LinearLayout.LayoutParams(
					height - (statusBarHeight + distance * 2),
					ViewGroup.LayoutParams.MATCH_PARENT
			));

			Space space = new Space(context);
			linearLayout.addView(space, new LinearLayout.LayoutParams(distance, ViewGroup.LayoutParams.MATCH_PARENT));

			TextView textView = new AppTextView(context);
			textView.setText(title);
			// Zero width with weight 1 gives the title all the width the icon and spacer leave.
			linearLayout.addView(textView, new LinearLayout.LayoutParams(
					0,
					ViewGroup.LayoutParams.MATCH_PARENT,
					1
			));

			setBackgroundColor(AppSettings.getInstance().getPrimaryColor());
		}
	}

	private final MenuListView itemContainer;

	public ScrollPanel(Context context, Drawable icon, String title) {
		super(context);
		setBackgroundColor(Color.WHITE);
		int height = DisplayUtils.dpToPx(100.0f);

		ScrollView scrollView = new ScrollView(context);
		addView(scrollView);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		));

		// This height must match the 100dp used inside HeaderRow, or the icon area is no longer
		// square.
		linearLayout.addView(new HeaderRow(context, icon, title), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				height
		));

		itemContainer = new MenuListView(context);
		linearLayout.addView(itemContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		));
	}

	/**
	 * clickListener may be null; the panel is dismissed either way, after the caller's handler has
	 * run.
	 */
	public final void addItem(Drawable icon, String title, final View.OnClickListener clickListener) {
		itemContainer.addItem(icon, title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}

				dismiss();
			}
		});
	}
}
