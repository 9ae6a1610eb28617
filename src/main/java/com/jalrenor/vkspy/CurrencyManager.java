/*
 * Keeps the app's coin balance in a lazily created singleton, stores it in private
 * SharedPreferences and tells weakly held listeners after every change. Spending takes two steps:
 * tryCharge checks the balance and records a pending cost, and commitCharge later subtracts it. If
 * the balance is short, tryCharge opens the coin shop instead. Bought coin packs are credited once
 * BillingManager reports the purchase as consumed.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrenor.app.AppContextHolder;
import com.jalrenor.billing.BillingManager;
import com.jalrenor.navigation.Navigator;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class CurrencyManager implements BillingManager.PurchaseListener {
    public interface BalanceListener {
        void onBalanceChanged(int newBalance);
    }

    private static CurrencyManager instance;

    /**
     * Weak references, so a listener stays registered only while something else holds it; cleared
     * references are dropped in save.
     */
    private LinkedList<WeakReference<BalanceListener>> listeners;
    private int balance;
    /**
     * Kept in memory only; tryCharge sets it and commitCharge spends it.
     */
    private int pendingCost;

    public interface CurrencyCallback {
        void onApproved();
        void onShopClosed();
    }

    public CurrencyManager() {
        // 20 coins when nothing has been saved yet.
        balance = getPreferences().getInt("current_balance", 20);
        listeners = new LinkedList<>();
        BillingManager.getInstance().addPurchaseListener(this);
    }

    public static CurrencyManager getInstance() {
        if (instance == null) {
            instance = new CurrencyManager();
        }

        return instance;
    }

    private SharedPreferences getPreferences() {
        Context context = AppContextHolder.getContext();
        return context.getSharedPreferences("AppCurrencyManager", Context.MODE_PRIVATE);
    }

    /**
     * Every balance change goes through here: the balance is written with apply, then each live
     * listener receives the new value.
     */
    private void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("current_balance", balance);
        editor.apply();

        Iterator<WeakReference<BalanceListener>> i = listeners.iterator();

        while (i.hasNext()) {
            WeakReference<BalanceListener> weakReference = i.next();
            BalanceListener listener = weakReference.get();

            if (listener != null) {
                listener.onBalanceChanged(balance);
            }
            else {
                i.remove();
            }
        }
    }

    public void add(int value) {
        balance += value;
        save();
    }

    // The cost is only taken from the balance by commitCharge()
    public void tryCharge(int cost, Navigator navigator, final CurrencyCallback callback) {
        // A balance equal to the cost is enough, so 15 coins pass a cost of 15. On the shop path
        // pendingCost is not set, and onShopClosed fires whether or not coins were bought.
        if (balance >= cost) {
            pendingCost = cost;
            callback.onApproved();
        }
        else {
            navigator.navigateTo(new CoinShopScreen(), true, new Navigator.NavigatorCallback() {
                @Override
                public void onClosed() {
                    callback.onShopClosed();
                }
            });
        }
    }

    public void addListener(BalanceListener balanceListener) {
        listeners.add(new WeakReference<BalanceListener>(balanceListener));
    }

    @Override
    public void onPurchased(final String sku) {
        // Only '$' packs are consumed and credited, so "$50" adds 50 once consumption reports
        // success.
        if (sku.indexOf('$') == 0) {
            BillingManager.getInstance().consumePurchase(sku, new BillingManager.ConsumeListener() {
                @Override
                public void onConsumed() {
                    int value = Integer.valueOf(sku.substring(1));
                    balance += value;
                    save();
                }
            });
        }
    }

    public int getBalance() {
        return balance;
    }

    public void commitCharge() {
        // With a balance of 20 after approving a cost of 15, this leaves 5; pendingCost then
        // resets to 0, so a repeated commit takes nothing.
        balance -= pendingCost;
        pendingCost = 0;
        save();
    }
}
