/*
 * Prices each privacy feature in coins and passes charges and top-ups to the CurrencyManager
 * singleton. checkAndRun asks CurrencyManager to charge the category's price and runs the caller's
 * callback only once that charge is approved.
 */
package com.jalrenor.vkspy;

import com.jalrenor.navigation.Navigator;

public class PrivacyHelper {
	
	public static enum PrivacyCategory {
		PersonalInformation, FriendsPersonalInformation, WhoPutsLikes, WhomPutsLikes, WhoHides, WhomHidesShallow, WhomHidesDeep
	}
	
	public static int getCost(PrivacyCategory category) {
		int res;
		// Costs range from 1 for PersonalInformation to 7 for WhomHidesDeep; every enum value has
		// its own case, so none of them reaches the 0 default.
		switch (category) {
		case PersonalInformation:
			res = 1;
			break;
		case FriendsPersonalInformation:
			res = 3;
			break;
		case WhoPutsLikes:
			res = 3;
			break;
		case WhomPutsLikes:
			res = 5;
			break;
		case WhoHides:
			res = 3;
			break;
		case WhomHidesShallow:
			res = 5;
			break;
		case WhomHidesDeep:
			res = 7;
			break;
		default:
			res = 0;
		}
		return res;
	}

	public static void commitCharge() {
		CurrencyManager.getInstance().commitCharge();
	}
	
	public static void addCoins(int coins) {
		CurrencyManager.getInstance().add(coins);
	}

	public static void checkAndRun(PrivacyCategory category, Navigator navigator, final PrivacyCallback callback) {
		int units = getCost(category);
		CurrencyManager.getInstance().tryCharge(units, navigator, new CurrencyManager.CurrencyCallback() {
			
			@Override
			public void onShopClosed() { }
			
			@Override
			public void onApproved() {
				callback.onComplete();
			}
		});
	}

	public static interface PrivacyCallback {
		void onComplete();
	}
	
}
