/*
 * Robolectric tests of the coin economy through the real UI. An analysis approved by the coin gate
 * is charged only when it delivers, and a short balance opens the shop instead. Test purchases and
 * test rewards each credit coins once, and buying ad removal hides its drawer item. The launch
 * override clears BillingClient's static test purchases and the test reward before AppTestCase
 * starts the app, so each test begins at the default 20-coin balance.
 */
package com.jalrenor.vkspy;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.jalrenor.ads.RewardedVideoManager;
import com.jalrenor.billing.BillingManager;
import com.jalrenor.view.ShimmerView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Coins, billing and ads from MainActivity: the coin gate and its charge, the wallet's packs and
 * rewarded video, and the disable-ads purchase.
 */
public class CoinsTest extends AppTestCase {

    /** Runs before the activity starts: no test reward or purchase carries over from an earlier test. */
    @Before
    @Override
    public void launch() throws Exception {
        // A reward of 0 means no reward, so the rewarded-video test sees the loading failure
        // first.
        RewardedVideoManager.setTestReward(0);
        // testPurchases is a static set, so reflection clears whatever an earlier test registered.
        Field purchases = BillingClient.class.getDeclaredField("testPurchases");
        purchases.setAccessible(true);
        ((Set<?>) purchases.get(null)).clear();
        // The parent launch runs only after the cleanup, so the app starts without either.
        super.launch();
    }

    private static int balance() {
        return CurrencyManager.getInstance().getBalance();
    }

    private void openWallet() throws Exception {
        signIn();
        openFromDrawer(R.string.wallet);
        waitForText(string(R.string.get_coins));
    }

    @Test
    public void paidAnalysisTakesItsCoinsOnceAtItsFirstResult() throws Exception {
        signIn();
        assertEquals(20, balance());
        clickText(string(R.string.who_puts_likes_to_him));
        clickText(string(R.string.likes_on_photos));
        // Charging waits for results, so the balance is unchanged right after the click.
        assertEquals("approved, not yet charged", 20, balance());
        waitFor("the analysis done", () -> find(AnalysisScreen.class) != null && find(ShimmerView.class) == null);
        assertTrue(findAll(UserListItemView.class).size() > 1);
        // 20 - 3: this analysis costs 3 coins.
        assertEquals(17, balance());
        PrivacyHelper.commitCharge();
        assertEquals("a second commit without a new approval takes nothing", 17, balance());
    }

    @Test
    public void tooFewCoinsOpenTheShopInsteadOfTheAnalysis() throws Exception {
        // commit writes at once, so the value is stored before sign-in shows the balance.
        activity.getSharedPreferences("AppCurrencyManager", Context.MODE_PRIVATE).edit()
                .putInt("current_balance", 2).commit();
        signIn();
        waitForText("2 ✪");
        clickText(string(R.string.who_hides_him));
        waitFor("the shop", () -> find(CoinShopScreen.class) != null);
        waitForText(string(R.string.get_coins));
        assertNull(find(AnalysisScreen.class));
        // The balance is untouched: the shop opened instead of a charge.
        assertEquals(2, balance());
    }

    @Test
    public void walletListsThePacksAndCreditsATestPurchaseOnce() throws Exception {
        openWallet();
        for (String pack : new String[] {"Buy 20 ✪", "Buy 100 ✪", "Buy 300 ✪", "Buy 1000 ✪"}) {
            assertNotNull(pack, findText(pack));
        }
        // With no test purchase registered, the billing flow credits nothing.
        clickText("Buy 100 ✪");
        assertEquals("a purchase without the test's call gives nothing", 20, balance());
        // Registers this product id so the next buy completes.
        BillingClient.setTestPurchase("com.jalrenor.vkspy.100coins");
        clickText("Buy 100 ✪");
        waitForText("120 ✪");
        // After refresh the same pack bought again adds nothing, and the balance stays at 120, so
        // a purchase is credited only once.
        BillingManager.getInstance().refresh();
        clickText("Buy 100 ✪");
        assertEquals(120, balance());
    }

    @Test
    public void rewardedVideoCreditsOnlyARewardTheTestSet() throws Exception {
        openWallet();
        clickText(string(R.string.get_coins));
        // With the reward still 0 the video fails to load and an alert is shown.
        waitForText(string(R.string.loading_failed));
        clickText(activity.getString(android.R.string.ok));
        waitFor("the alert closed", () -> findText(string(R.string.loading_failed)) == null);
        assertEquals(20, balance());
        // With 5 set, the next request credits 5 coins: 20 + 5 = 25.
        RewardedVideoManager.setTestReward(5);
        clickText(string(R.string.get_coins));
        waitForText("25 ✪");
        assertEquals(25, balance());
    }

    @Test
    public void disableAdsItemIsHiddenOnceProVersionIsBought() throws Exception {
        signIn();
        // The first visit has no purchase registered, so nothing changes.
        openFromDrawer(R.string.disable_ads);
        BillingClient.setTestPurchase("com.jalrenor.vkspy.disableads");
        // The second visit completes the purchase registered just before.
        openFromDrawer(R.string.disable_ads);
        openDrawer();
        // The ad-removal item is gone while the wallet item stays.
        assertNull(findText(string(R.string.disable_ads)));
        assertNotNull(findText(string(R.string.wallet)));
    }
}
