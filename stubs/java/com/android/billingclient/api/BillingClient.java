/*
 * Stands in for Google Play Billing (billing-library 1.x, com.android.billingclient.api), which
 * cannot be reached here. It answers unpaid: it connects, reports no purchases, lists the requested
 * products with a placeholder price, and every purchase flow ends with USER_CANCELED. Consuming an
 * owned purchase works. Answers arrive on the main looper, as the real client's do.
 *
 * Test hook: BillingClient.setTestPurchase(sku), called by a test before it launches a purchase
 * flow, makes the next flow for that sku end with BillingResponse.OK and a new Purchase, which this
 * client then reports as owned until it is consumed. Purchases live in the client that made them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    /**
     * Only three codes here, while the library's BillingResponse also has error codes such as
     * SERVICE_UNAVAILABLE, ITEM_ALREADY_OWNED and DEVELOPER_ERROR.
     */
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * Shown for every product: the stand-in has no store to take a price from.
     */
    private static final String PLACEHOLDER_PRICE = "—";

    private static final Set<String> testPurchases = new HashSet<>();
    private static int lastToken;

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook: the next purchase flow for sku ends with a purchase instead of USER_CANCELED.
     */
    public static void setTestPurchase(String sku) {
        testPurchases.add(sku);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds here and onBillingServiceDisconnected is never called, unlike the
     * library, which reports a dropped connection.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            list.add(new SkuDetails(sku, PLACEHOLDER_PRICE));
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, list);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen opens, unlike the library, which shows the
     * Play purchase UI over it.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSku();
        post(new Runnable() {
            @Override
            public void run() {
                if (testPurchases.remove(sku)) {
                    Purchase purchase = new Purchase(sku, "token" + (++lastToken));
                    owned.add(purchase);
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener responseListener) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean found = owned.remove(new Purchase(null, purchaseToken));
                responseListener.onConsumeResponse(found ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A missing listener is accepted here, while the library's builder throws
         * IllegalArgumentException without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
