/*
 * Stands in for Google Play Billing (billing-library 1.x); see BillingClient. A purchase is made
 * only through BillingClient's test hook.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds only sku and token, while the library's Purchase also carries order id, purchase time,
 * signature and the original JSON.
 */
public class Purchase {
    private final String sku;
    private final String purchaseToken;

    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * One purchase per token, as the store has it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Purchase && purchaseToken.equals(((Purchase) o).purchaseToken);
    }

    @Override
    public int hashCode() {
        return purchaseToken.hashCode();
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
