/*
 * Builds the wallet screen: a list of coin packs to buy, a button that plays a rewarded video for
 * coins, and a details note. onFirstLayout shows a loading indicator in a container frame.
 * onEnterComplete then gathers the coin pack ids known to BillingManager, sorts them by coin
 * amount and queries their prices. The answer swaps the container to either the pack rows or an
 * error message. Each row keeps its position in productIds as its tag, and onClick uses that tag
 * to start the purchase flow.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;

import com.android.billingclient.api.SkuDetails;
import com.jalrenor.ads.RewardedVideoManager;
import com.jalrenor.ads.RewardedVideoSession;
import com.jalrenor.billing.BillingManager;
import com.jalrenor.navigation.AlertDialogHelper;
import com.jalrenor.navigation.Controller;
import com.jalrenor.navigation.ProgressDialog;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.DividerView;
import com.jalrenor.selection.MessageView;
import com.jalrenor.ui.AppLabelView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CoinShopScreen extends ToolbarScreen implements View.OnClickListener {
    /**
     * The single container whose content is replaced wholesale by showLoading, showError and
     * showCoinPacks.
     */
    private ContainerFrame contentView;

    /**
     * One tappable pack row: label text on the left taking the spare width, the price on the
     * right, and a divider drawn over the full row height.
     */
    private static class CoinPackView extends RelativeLayout {
        public CoinPackView(Context context, int coins, String price, DividerView.DividerStyle topDivider, DividerView.DividerStyle bottomDivider) {
            super(context);
            AppSettings settings = AppSettings.getInstance();
            int padding = settings.getPadding();
            int rowHeight = settings.getRowHeight();

            ViewHelper.setSelectableBackground(this);

            LinearLayout contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.HORIZONTAL);

            // The content is rowHeight minus both paddings and sits inside equal margins, so the
            // row totals rowHeight, matching the divider below.
            RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight - padding * 2);
            contentLayoutParams.setMargins(padding, padding, padding, padding);
            addView(contentView, contentLayoutParams);

            AppTextView textView = new AppTextView(context);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            contentView.addView(textView, linearLayoutParams);

            Space space = new Space(context);
            linearLayoutParams = new LinearLayout.LayoutParams(padding, LayoutParams.MATCH_PARENT);
            contentView.addView(space, linearLayoutParams);

            AppLabelView labelView = new AppLabelView(context);
            linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            contentView.addView(labelView, linearLayoutParams);

            DividerView dividerView = new DividerView(context, topDivider, bottomDivider);
            addView(dividerView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

            String buyText = ResourceHelper.getString(R.string.buy);
            // For 50 coins this reads as the localized buy word followed by "50 ✪".
            String title = String.format("%s %d %s", buyText, coins, "✪");
            textView.setText(title);

            labelView.setText(price);
        }
    }

    /**
     * A white full-width row with centered text and full dividers on both edges, sized like a pack
     * row.
     */
    private static class GetCoinsButton extends RelativeLayout {
        public GetCoinsButton(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);

            AppSettings settings = AppSettings.getInstance();
            int padding = settings.getPadding();
            int rowHeight = settings.getRowHeight();

            AppTextView titleView = new AppTextView(context);
            titleView.setText(R.string.get_coins);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight - padding * 2);
            titleLayoutParams.setMargins(padding, padding, padding, padding);
            addView(titleView, titleLayoutParams);

            DividerView dividerView = new DividerView(context, DividerView.DividerStyle.Full, DividerView.DividerStyle.Full);
            addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    /**
     * Ids starting with '$', sorted by coin amount; the row tags index into this list.
     */
    private ArrayList<String> productIds;
    /**
     * Price strings from the SKU details, keyed by product id.
     */
    private HashMap<String, String> prices;

    /**
     * Kept in a field so that the progress dialog's cancel handler and the load callbacks reach
     * the session of the latest tap.
     */
    private RewardedVideoSession rewardedVideoSession;

    private void showLoading() {
        // Each state view clears whatever was shown before.
        contentView.removeAllViews();
        CircleDotView circleDotView = new CircleDotView(getContext());
        contentView.addView(circleDotView);
    }

    private void showError() {
        contentView.removeAllViews();

        MessageView messageView = new MessageView(getContext());
        // A fixed literal rather than a string resource.
        messageView.setMessage("failed to load coin packs");
        contentView.addView(messageView);
    }

    private void showCoinPacks() {
        contentView.removeAllViews();

        Context context = getContext();
        int padding = AppSettings.getInstance().getPadding();

        ScrollView scrollView = new ScrollView(context);
        contentView.addView(scrollView);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The inner column wraps its content, so the scroll view can scroll it when it is taller
        // than the screen.
        ScrollView.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView.addView(linearLayout, layoutParams);

        // The column stacks, separated by padding-high spaces, the balance header, the pack rows,
        // the rewarded video button and the details text.
        Space space = new Space(context);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding);
        linearLayout.addView(space, spaceParams);

        BalanceView walletHeaderView = new BalanceView(context, null);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(walletHeaderView, headerLayoutParams);

        space = new Space(context);
        spaceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding);
        linearLayout.addView(space, spaceParams);

        LinearLayout rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        rowsLayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams rowsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(rowsLayout, rowsLayoutParams);

        for(int i = 0; i < productIds.size(); ++i) {
            String productId = productIds.get(i);
            // The part after '$' is the coin count, so "$100" gives 100; a suffix that is not a
            // decimal integer makes Integer.valueOf throw NumberFormatException.
            int coins = Integer.valueOf(productId.substring(1));
            // Null when the SKU details held no entry for this id.
            String price = prices.get(productId);

            DividerView.DividerStyle topDivider;
            // The first row gets a full top line, the last row a full bottom line and the rest a
            // partial bottom line; a single row gets full lines on both edges.
            if (i == 0) {
                topDivider = DividerView.DividerStyle.Full;
            }
            else {
                topDivider = DividerView.DividerStyle.None;
            }

            DividerView.DividerStyle bottomDivider;
            if (i == productIds.size() - 1) {
                bottomDivider = DividerView.DividerStyle.Full;
            }
            else {
                bottomDivider = DividerView.DividerStyle.Partial;
            }

            CoinPackView coinPackView = new CoinPackView(context, coins, price, topDivider, bottomDivider);
            // The index into productIds that onClick reads back.
            coinPackView.setTag(i);
            coinPackView.setOnClickListener(this);
            LinearLayout.LayoutParams packViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rowsLayout.addView(coinPackView, packViewParams);
        }

        space = new Space(context);
        spaceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding);
        linearLayout.addView(space, spaceParams);

        GetCoinsButton getCoinsButton = new GetCoinsButton(context);
        getCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new session is created on every tap and overwrites the field.
                rewardedVideoSession = RewardedVideoManager.getInstance().createSession(getActivity());

                ProgressDialog progressDialog = new ProgressDialog(R.string.loading, ProgressDialog.ProgressStyle.Indeterminate, new ProgressDialog.ProgressListener() {
                    @Override
                    public void onCancel() {
                        rewardedVideoSession.cancel();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

                // The progress dialog stays up while the video loads; cancelling it cancels the
                // session.
                navigateTo(progressDialog);

                rewardedVideoSession.load(new RewardedVideoSession.LoadListener() {
                    @Override
                    public void onLoaded() {
                        // The video is shown only from the dismiss completion callback, after the
                        // progress dialog is gone.
                        dismiss(true, new Controller.CompletionCallback() {
                            @Override
                            public void onComplete() {
                                rewardedVideoSession.show(new RewardedVideoSession.RewardListener() {
                                    @Override
                                    public void onReward(int reward) {
                                        // The reward amount comes from the session and is credited
                                        // through PrivacyHelper.
                                        PrivacyHelper.addCoins(reward);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        // On a failed load the dialog is dismissed first, and the failure alert
                        // opens from its completion callback.
                        dismiss(true, new Controller.CompletionCallback() {
                            @Override
                            public void onComplete() {
                                AlertDialogHelper alertDialogHelper = AlertDialogHelper.create(R.string.loading_failed, 0, null);
                                navigateTo(alertDialogHelper);
                            }
                        });
                    }
                });
            }
        });
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(getCoinsButton, buttonLayoutParams);

        space = new Space(context);
        spaceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding);
        linearLayout.addView(space, spaceParams);

        RelativeLayout detailsView = new RelativeLayout(context);
        LinearLayout.LayoutParams detailsViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(detailsView, detailsViewLayoutParams);

        AppTextView textView = new AppTextView(context);
        // Lets the details text wrap onto as many lines as it needs.
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setText(R.string.rewarded_video_details);
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.setMargins(padding, padding, padding, padding);
        detailsView.addView(textView, textViewLayoutParams);
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(R.string.wallet);

        AppSettings settings = AppSettings.getInstance();
        setBackgroundColor(settings.getBackgroundColor());

        // The drawer button is added only when this screen is the root of the root stack;
        // otherwise no left button is added here.
        if (isRootOfRootStack()) {
            addLeftButton(R.drawable.drawer, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainMenu mainMenu = new MainMenu(getContext(), getActivity());
                    getActivity().showPopup(mainMenu);
                }
            });
        }

        Context context = getContext();

        contentView = new ContainerFrame(context);
        setView(contentView);
        // Loading stays on screen until the price query answers.
        showLoading();
    }

    @Override
    protected void onEnterComplete() {
        super.onEnterComplete();

        final HashSet<String> keys = BillingManager.getInstance().getKeys();
        productIds = new ArrayList<>();

        // Coin pack ids are '$' followed by the number of coins
        for(String key : keys) {
            // indexOf equal to 0 keeps only keys whose first character is '$'; a '$' anywhere else
            // does not count.
            if (key.indexOf('$') == 0) {
                productIds.add(key);
            }
        }

        // Sorts in numeric order, not string order: "$100", "$20" and "$5" sort as 5, 20, 100,
        // where plain string comparison would put "$100" first.
        Collections.sort(productIds, new Comparator<String>() {
            public int compareCoins(String coinIdA, String coinIdB) {
                int coinsA = Integer.valueOf(coinIdA.substring(1));
                int coinsB = Integer.valueOf(coinIdB.substring(1));

                if (coinsA < coinsB) {
                    return -1;
                }
                else if (coinsA > coinsB) {
                    return 1;
                }
                else {
                    return 0;
                }
            }

            @Override
            public int compare(String a, String b) {
                return compareCoins(a, b);
            }
        });

        // The callback fills prices and swaps in the rows. A failed (null) or empty result shows the
        // error message instead.
        BillingManager.getInstance().querySkuDetails(productIds, new BillingManager.SkuDetailsListener() {
            @Override
            public void onSkuDetails(Map<String, SkuDetails> skuDetails) {
                if (skuDetails == null || skuDetails.isEmpty()) {
                    showError();
                }
                else {
                    prices = new HashMap<>();

                    for(Map.Entry<String, SkuDetails> entry : skuDetails.entrySet()) {
                        // getPrice supplies the price text shown on the right of each row.
                        prices.put(entry.getKey(), entry.getValue().getPrice());
                    }

                    showCoinPacks();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The tag set in showCoinPacks maps the tapped row back to its product id.
        int coinsIndex = (int)(view.getTag());
        String productId = productIds.get(coinsIndex);

        // Crediting coins for a finished purchase happens in CurrencyManager.onPurchased, which is
        // registered as BillingManager's purchase listener.
        BillingManager.getInstance().launchPurchaseFlow(productId, getActivity());
    }
}
