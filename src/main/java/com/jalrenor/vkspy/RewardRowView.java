/*
 * Draws one tappable reward row with a tinted square icon, a title set later through
 * setAnalysisTitle, and a coin amount or range on the right, with dividers over the full row. The
 * constructor builds the whole layout, and only the title text changes afterward.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.jalrenor.selection.DividerView;
import com.jalrenor.ui.AppLabelView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.utils.ViewHelper;

public class RewardRowView extends RelativeLayout {
	/**
	 * The only child kept in a field, since the title is the only part changed after construction.
	 */
	private AppTextView titleView;

	public RewardRowView(Context context, int iconResId, int coins, int maxCoins, DividerView.DividerStyle topDividerStyle, DividerView.DividerStyle bottomDividerStyle) {
		super(context);

		ViewHelper.setSelectableBackground(this);

		AppSettings settings = AppSettings.getInstance();
		int padding = settings.getPadding();
		int rowHeight = settings.getRowHeight();
		// The icon is a square as tall as the content area, which is rowHeight less the top and
		// bottom padding.
		int imageHeight = rowHeight - padding * 2;

		LinearLayout contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams contentViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
		contentViewLayoutParams.setMargins(padding, padding, padding, padding);
		addView(contentView, contentViewLayoutParams);

		ImageView imageView = new ImageView(context);
		Drawable drawable = ResourceHelper.getTintedDrawable(iconResId, settings.getIconColor());
		imageView.setImageDrawable(drawable);
		LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(imageHeight, LayoutParams.MATCH_PARENT);
		contentView.addView(imageView, imageViewLayoutParams);

		Space space = new Space(context);
		LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(padding, LayoutParams.MATCH_PARENT);
		contentView.addView(space, spaceLayoutParams);

		titleView = new AppTextView(context);
		// Zero width with weight 1 lets the title take the width left over after the icon, the
		// space and the label.
		LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		contentView.addView(titleView, titleViewLayoutParams);

		AppLabelView labelView = new AppLabelView(context);
		// When both coins and maxCoins are 0, the label receives null.
		String text = null;

		// Shows a coin range when an upper bound is given, else a single amount
		if (maxCoins != 0) {
			// For example, coins 5 and maxCoins 10 give "5 - 10 ✪".
			text = String.format("%d - %d %s", coins, maxCoins, "✪");
		}
		else if (coins != 0) {
			// A lone amount: coins 5 with maxCoins 0 give "5 ✪".
			text = String.valueOf(coins) + " ✪";
		}

		labelView.setText(text);
		LinearLayout.LayoutParams labelViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		contentView.addView(labelView, labelViewLayoutParams);

		DividerView dividerView = new DividerView(context, topDividerStyle, bottomDividerStyle);
		// The divider spans the whole rowHeight and is drawn over the padded content.
		addView(dividerView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
	}

	public String getAnalysisTitle() {
		// Returns the displayed text, so it reflects whichever resource was set last.
		return titleView.getText().toString();
	}

	public void setAnalysisTitle(int resId) {
		titleView.setText(resId);
	}
}
