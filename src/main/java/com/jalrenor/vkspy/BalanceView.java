/*
 * Shows the user's currency balance in one white row, with a title on the left and the amount
 * right-aligned. The constructor builds the row, fills the label once and registers the view as a
 * balance listener, so onBalanceChanged redraws it through the same formatting. When a navigator
 * is given, tapping the row opens the coin shop screen.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.jalrenor.ui.AppLabelView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.navigation.Navigator;
import com.jalrenor.selection.DividerView;
import com.jalrenor.utils.ViewHelper;

public class BalanceView extends RelativeLayout implements CurrencyManager.BalanceListener {
    private AppLabelView balanceLabel;
    private Navigator navigator;

    public BalanceView(Context context, Navigator navigator) {
        super(context);
        this.navigator = navigator;
        setBackgroundColor(Color.WHITE);

        final AppSettings settings = AppSettings.getInstance();
        final int padding = settings.getPadding();
        final int rowHeight = settings.getRowHeight();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // The inner row is rowHeight minus top and bottom padding tall, so with its padding
        // margins it fills exactly one rowHeight.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight - padding * 2);
        params.setMargins(padding, padding, padding, padding);
        addView(layout, params);

        AppTextView titleView = new AppTextView(context);
        titleView.setText(R.string.balance);
        layout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        layout.addView(new Space(context), new LinearLayout.LayoutParams(padding, LayoutParams.MATCH_PARENT));

        this.balanceLabel = new AppLabelView(context);
        this.balanceLabel.setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
        // Zero width with weight 1 gives the label all the space left after the title and spacer,
        // so the end-aligned text sits at the right edge.
        layout.addView(this.balanceLabel, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        DividerView divider = new DividerView(context, DividerView.DividerStyle.Full, DividerView.DividerStyle.Full);
        // The divider spans the full rowHeight, so it covers the whole row and carries the touch
        // feedback set below.
        addView(divider, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

        // Must come after balanceLabel is created, since updateBalance writes into it.
        updateBalance();

        if (navigator != null) {
            ViewHelper.setSelectableBackground(divider);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinShopScreen shop = new CoinShopScreen();
                    BalanceView.this.navigator.navigateTo(shop);
                }
            });
        }

        CurrencyManager.getInstance().addListener(this);
    }

    private void updateBalance() {
        // A balance of 250 gives "250 ✪".
        String balanceText = String.format("%d ✪", CurrencyManager.getInstance().getBalance());
        this.balanceLabel.setText(balanceText);
    }

    @Override
    public void onBalanceChanged(int balance) {
        updateBalance();
    }
}
