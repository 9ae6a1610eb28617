/*
 * Wraps a Play Billing client as one shared instance that maps app-level product keys to store
 * product ids and back. Every store operation goes through runWhenReady, which runs it at once
 * when the client is connected or queues it and opens a connection whose setup callback drains the
 * queue with a success or failure flag. Purchases learned from store queries or the purchase flow
 * are kept in a local set, which isPurchased and consumePurchase read, and announced to registered
 * listeners by app key. init must run before getInstance returns anything but null.
 */
package com.jalrenor.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalrenor.app.AppContextHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BillingManager {

  private static BillingManager instance;

  /**
   * App key to store product id, as passed to init.
   */
  private final Map<String, String> productIds;
  /**
   * Reverse of productIds, store product id to app key, built by init.
   */
  private final Map<String, String> skuKeys;
  /**
   * Purchases seen so far; filled by refresh and the purchase flow, trimmed by consumePurchase.
   */
  private final HashSet<Purchase> purchases;
  /**
   * Operations waiting for the connection; a non-empty queue means a connection attempt is in
   * progress.
   */
  private final LinkedList<ReadyListener> pendingActions;
  private final HashSet<PurchaseListener> purchaseListeners;
  private final BillingClient billingClient;
  private final BillingClientStateListener connectionListener;
  /**
   * Receives the outcome of launchPurchaseFlow; failed or cancelled flows are ignored.
   */
  private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchaseList) {
      if (responseCode == BillingClient.BillingResponse.OK && purchaseList != null) {
        for (Purchase purchase : purchaseList) {
          handlePurchase(purchase);
        }
      }
    }
  };

  private BillingManager(Map<String, String> productIds, Map<String, String> skuKeys) {
    this.productIds = productIds;
    this.skuKeys = skuKeys;
    purchases = new HashSet<>();
    pendingActions = new LinkedList<>();
    purchaseListeners = new HashSet<>();

    connectionListener = new BillingClientStateListener() {
      @Override
      public void onBillingServiceDisconnected() {
      }

      @Override
      public void onBillingSetupFinished(int responseCode) {
        boolean failed = responseCode != BillingClient.BillingResponse.OK;
        // Copying and clearing first means an action that calls runWhenReady again lands in a
        // fresh queue and starts a new connection instead of changing the list being walked.
        LinkedList<ReadyListener> actions = new LinkedList<>(pendingActions);
        pendingActions.clear();
        for (ReadyListener action : actions) {
          action.onReady(failed);
        }
      }
    };

    BillingClient.Builder builder = BillingClient.newBuilder(AppContextHolder.getContext());
    builder.setListener(purchasesUpdatedListener);
    billingClient = builder.build();

    // The new client is not connected yet, so this queues the query and starts the first
    // connection.
    refresh();
  }

  public static BillingManager getInstance() {
    // Null until init has run.
    return instance;
  }

  private void handlePurchase(Purchase purchase) {
    // A purchase with no mapped key is still recorded but announced to no one.
    purchases.add(purchase);
    String key = skuKeys.get(purchase.getSku());
    if (key != null) {
      for (PurchaseListener listener : purchaseListeners) {
        listener.onPurchased(key);
      }
    }
  }

  private void runWhenReady(ReadyListener listener) {
    if (billingClient.isReady()) {
      listener.onReady(false);
    } else {
      // Only the first queued action starts the connection; the rest wait for it.
      boolean firstPending = pendingActions.isEmpty();
      pendingActions.add(listener);
      if (firstPending) {
        billingClient.startConnection(connectionListener);
      }
    }
  }

  /**
   * Re-reads the owned purchases from the store and hands each to the purchase listeners, so a
   * purchase not yet consumed (a coin pack whose credit did not finish) is credited now.
   */
  public void refresh() {
    queryPurchases(new PurchasesListener() {
      @Override
      public void onPurchasesLoaded(List<Purchase> list) {
        if (list != null) {
          for (Purchase purchase : list) {
            handlePurchase(purchase);
          }
        }
      }
    });
  }

  private void queryPurchases(final PurchasesListener listener) {
    runWhenReady(new ReadyListener() {
      @Override
      public void onReady(boolean error) {
        if (error) {
          if (listener != null) {
            // Null signals failure; an empty list means the query worked and nothing is owned.
            listener.onPurchasesLoaded(null);
          }
        } else {
          Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
          boolean failed = result == null || result.getResponseCode() != BillingClient.BillingResponse.OK;
          if (listener != null) {
            listener.onPurchasesLoaded(failed ? null : result.getPurchasesList());
          }
        }
      }
    });
  }

  public static void init(Map<String, String> productIds) {
    // Inverts the map, e.g. {"coins_100" → "pack.coins100"} gives {"pack.coins100" → "coins_100"};
    // if two keys share a product id, only one of them survives in the reverse map.
    HashMap<String, String> skuKeys = new HashMap<>();
    for (Map.Entry<String, String> entry : productIds.entrySet()) {
      skuKeys.put(entry.getValue(), entry.getKey());
    }
    BillingManager previous = instance;
    instance = new BillingManager(productIds, skuKeys);
    // Each new activity inits again; listeners held by the previous instance (the CurrencyManager
    // singleton registers once) keep hearing of purchases.
    if (previous != null) {
      // Copied after the constructor has queued its refresh.
      instance.purchaseListeners.addAll(previous.purchaseListeners);
    }
  }

  public final void addPurchaseListener(PurchaseListener listener) {
    purchaseListeners.add(listener);
  }

  public void launchPurchaseFlow(String key, final Activity activity) {
    // An unknown key does nothing, and a failed connection drops the request without notice; a
    // completed purchase arrives through purchasesUpdatedListener.
    final String productId = productIds.get(key);
    if (productId != null) {
      runWhenReady(new ReadyListener() {
        @Override
        public void onReady(boolean error) {
          if (!error) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSku(productId);
            builder.setType(BillingClient.SkuType.INAPP);
            billingClient.launchBillingFlow(activity, builder.build());
          }
        }
      });
    }
  }

  public final void consumePurchase(String key, final ConsumeListener listener) {
    final String productId = productIds.get(key);
    // listener is called without a null check, so it must not be null.
    if (productId != null) {
      runWhenReady(new ReadyListener() {
        @Override
        public void onReady(boolean error) {
          if (!error) {
            for (Purchase purchase : purchases) {
              if (productId.equals(purchase.getSku())) {
                // Removed before consuming, so isPurchased turns false at once even if the consume
                // later fails; the break below both limits this to the first matching purchase and
                // stops iterating a set just changed.
                purchases.remove(purchase);

                billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                  @Override
                  public void onConsumeResponse(int responseCode, String purchaseToken) {
                    Log.d("BillingManager", "response code:" + responseCode);

                    if (responseCode == BillingClient.BillingResponse.OK) {
                      // Only a successful consume reaches the listener; failures are only logged.
                      listener.onConsumed();
                    }
                  }
                });

                break;
              }
            }
          }
        }
      });
    }
  }

  public final void querySkuDetails(final List<String> keys, final SkuDetailsListener listener) {
    runWhenReady(new ReadyListener() {
      @Override
      public void onReady(boolean error) {
        if (error) {
          if (listener != null) {
            listener.onSkuDetails(null);
          }
        } else {
          LinkedList<String> skus = new LinkedList<>();
          // Keys with no product id are dropped from the request, so they are simply absent from
          // the result.
          for (String key : keys) {
            String productId = productIds.get(key);
            if (productId != null) {
              skus.add(productId);
            }
          }
          SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
          builder.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
          billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list) {
              if (responseCode == BillingClient.BillingResponse.OK && list != null) {
                HashMap<String, SkuDetails> result = new HashMap<>();
                for (SkuDetails skuDetails : list) {
                  // Results are keyed by app key rather than store id, so callers look up with the
                  // keys they passed.
                  String key = skuKeys.get(skuDetails.getSku());
                  if (key != null) {
                    result.put(key, skuDetails);
                  }
                }
                if (listener != null) {
                  listener.onSkuDetails(result);
                }
              } else {
                if (listener != null) {
                  listener.onSkuDetails(null);
                }
              }
            }
          });
        }
      }
    });
  }

  public final boolean isPurchased(String key) {
    // Answers from the local set only, so it is false until a refresh or purchase has filled it.
    String productId = productIds.get(key);
    if (productId != null) {
      for (Purchase purchase : purchases) {
        if (productId.equals(purchase.getSku())) {
          return true;
        }
      }
    }
    return false;
  }

  public final HashSet<String> getKeys() {
    // A new set each call, so callers may change it freely.
    HashSet<String> result = new HashSet<>();
    for (Map.Entry<String, String> entry : productIds.entrySet()) {
      result.add(entry.getKey());
    }
    return result;
  }

  public interface PurchaseListener {
    void onPurchased(String key);
  }

  public interface ConsumeListener {
    void onConsumed();
  }

  public interface SkuDetailsListener {
    void onSkuDetails(Map<String, SkuDetails> skuDetailsMap);
  }

  private interface PurchasesListener {
    void onPurchasesLoaded(List<Purchase> purchases);
  }

  private interface ReadyListener {
    void onReady(boolean error);
  }
}
