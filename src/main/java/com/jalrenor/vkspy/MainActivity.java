/*
 * Sets up app-wide services once the root is ready and returns the login screen as the first
 * controller. The static block loads the native library "vkspy" when the class is initialised.
 * onRootReady sets the theme, registers the purchasable products with BillingManager, initialises
 * AdsManager with four identifiers, passes the primary colours to AppSettings and starts
 * TorManager.
 */
package com.jalrenor.vkspy;

import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jalrenor.ads.AdsManager;
import com.jalrenor.app.AppContextHolder;
import com.jalrenor.billing.BillingManager;
import com.jalrenor.navigation.Controller;
import com.jalrenor.navigation.ControllerActivity;
import com.jalrenor.ui.AppSettings;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends ControllerActivity {

  static {
    System.loadLibrary("vkspy");
  }

  @Override
  protected void onRootReady() {
    AppContextHolder.getInstance().setTheme(R.style.AppTheme);

    // Each key is the app's own product name and each value is the product id string. The whole
    // map is handed to BillingManager.init.
    Map<String, String> products = new HashMap<>();
    products.put("proversion", "com.jalrenor.vkspy.disableads");
    products.put("$20", "com.jalrenor.vkspy.20coins");
    products.put("$100", "com.jalrenor.vkspy.100coins");
    products.put("$300", "com.jalrenor.vkspy.300coins");
    products.put("$1000", "com.jalrenor.vkspy.1000coins");

    BillingManager.init(products);

    AdsManager.getInstance().init("ca-app-pub-0000000000000000~0000000000", "ca-app-pub-0000000000000000/0000000001", "ca-app-pub-0000000000000000/0000000002", "ca-app-pub-0000000000000000/0000000003");

    int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
    int primaryDarkColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
    AppSettings.getInstance().setColors(primaryColor, primaryDarkColor);

    // Nothing here waits for Tor. The listener only writes a debug log line when onTorReady fires.
    TorManager.getInstance().start(new TorManager.TorReadyListener() {
      @Override
      public void onTorReady() {
        Log.d("MainActivity", "Tor started");
      }
    });
  }

  @Override
  public Controller createRootController() {
    return new LoginScreen();
  }
}
