/*
 * Builds the app's side-menu panel as a scrolling list of tinted, titled items, each wired to a
 * click handler. Most handlers replace the root of the shared ControllerActivity with a new
 * Navigator wrapping a screen, so picking an item resets navigation instead of stacking on the
 * current screen. Two items depend on state checked once at construction: the ad-removal item
 * appears only while "proversion" is unpurchased, and the boost item only when
 * AuthorizationManager allows another authorization. The support item builds a mail intent from
 * the app label and device details, and sign-out ends the session and empties the history before
 * showing the login screen.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.jalrenor.billing.BillingManager;
import com.jalrenor.navigation.ControllerActivity;
import com.jalrenor.navigation.Navigator;
import com.jalrenor.navigation.ScrollPanel;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.AuthorizationManager;

public class MainMenu extends ScrollPanel {

    /**
     * Activity whose root controller the item handlers swap; it is also handed to the billing flow
     * as its host.
     */
    public final ControllerActivity navigator;

    /**
     * Items are added in display order, and purchase and authorization state are read only here,
     * when the menu is built.
     */
    public MainMenu(Context context, ControllerActivity navigator) {
        // getIcon and getTitle are static because arguments to super cannot touch the instance
        // before it is constructed.
        super(context, getIcon(), getTitle());
        this.navigator = navigator;

        addProfileItem();
        addSearchItem();
        addHistoryItem();
        // Same product id that addDisableAdsItem launches, so the item is offered only while that
        // product is not owned.
        if (!BillingManager.getInstance().isPurchased("proversion")) {
            addDisableAdsItem();
        }
        addWalletItem();

        // When no further authorization can be added, the item that opens the authorizations
        // screen is left out entirely.
        if (AuthorizationManager.getInstance().canAddAuthorization()) {
            addBoostItem();
        }
        addSupportItem();
        addSignOutItem();
    }

    private void addProfileItem() {
        // The icon tint uses the accent color current when the item is built, the same pattern
        // every add*Item method follows.
        int accentColor = AppSettings.getInstance().getAccentColor();
        Drawable icon = ResourceHelper.getTintedDrawable(R.drawable.my_profile, accentColor);
        String title = ResourceHelper.getString(R.string.my_profile_menu_title);
        addItem(icon, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is read at click time, so the profile shown matches whoever is
                // signed in when tapped, not when the menu was built.
                int userId = AuthorizationManager.getInstance().getUserId();
                UserProfileScreen profileScreen = new UserProfileScreen(userId);
                Navigator page = new Navigator(profileScreen);
                MainMenu.this.navigator.setRootController(page);
            }
        });
    }

    private void addSearchItem() {
        int accentColor = AppSettings.getInstance().getAccentColor();
        Drawable icon = ResourceHelper.getTintedDrawable(R.drawable.search, accentColor);
        String title = ResourceHelper.getString(R.string.users_search_menu_title);
        addItem(icon, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSearchFragment searchScreen = new UserSearchFragment();
                Navigator page = new Navigator(searchScreen);
                MainMenu.this.navigator.setRootController(page);
            }
        });
    }

    private void addHistoryItem() {
        int accentColor = AppSettings.getInstance().getAccentColor();
        Drawable icon = ResourceHelper.getTintedDrawable(R.drawable.users_history, accentColor);
        String title = ResourceHelper.getString(R.string.users_history_menu_title);
        addItem(icon, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsersHistoryScreen historyScreen = new UsersHistoryScreen();
                Navigator page = new Navigator(historyScreen);
                MainMenu.this.navigator.setRootController(page);
            }
        });
    }

    private void addDisableAdsItem() {
        int accentColor = AppSettings.getInstance().getAccentColor();
        Drawable icon = ResourceHelper.getTintedDrawable(R.drawable.disable_ads, accentColor);
        String title = ResourceHelper.getString(R.string.disable_ads);
        addItem(icon, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the purchase on the hosting activity; this handler does not react to the
                // outcome itself.
                BillingManager.getInstance().launchPurchaseFlow("proversion", navigator);
            }
        });
    }

    private void addWalletItem() {
        int accentColor = AppSettings.getInstance().getAccentColor();
        Drawable icon = ResourceHelper.getTintedDrawable(R.drawable.wallet, accentColor);
        String title = ResourceHelper.getString(R.string.wallet);
        addItem(icon, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoinShopScreen coinShopScreen = new CoinShopScreen();
                Navigator page = new Navigator(coinShopScreen);
                MainMenu.this.navigator.setRootController(page);
            }
        });
    }

    private void addBoostItem() {
        int accentColor = AppSettings.getInstance().getAccentColor();
        Drawable icon = ResourceHelper.getTintedDrawable(R.drawable.boost_up, accentColor);
        String title = ResourceHelper.getString(R.string.boost_up_analysis_speed);
        addItem(icon, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorizationsFragment authorizations = new AuthorizationsFragment();
                Navigator page = new Navigator(authorizations);
                MainMenu.this.navigator.setRootController(page);
            }
        });
    }

    /**
     * Subject is the app label loaded through the package manager, a space, then a fixed version
     * string, e.g. label "Demo" gives "Demo 1.0.0".
     */
    private String getEmailSubject() {
        Context context = getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();

        String name = applicationInfo.loadLabel(packageManager).toString();

        String version = "1.0.0";

        return name + " " + version;
    }

    private static Drawable getIcon() {
        return ResourceHelper.getDrawable(R.mipmap.logo);
    }

    /**
     * Body opens with three blank lines and a dashed separator, then one line each for brand,
     * device, model and SDK level, e.g. "\nAPI Version: 30".
     */
    private String getSystemInfo() {
        String systemInfo = "\n\n\n-------------------------------------";

        systemInfo += "\nBrand:" + Build.BRAND;

        systemInfo += "\nDevice: " + Build.DEVICE;

        systemInfo += "\nModel: " + Build.MODEL;

        systemInfo += "\nAPI Version: " + Build.VERSION.SDK_INT;

        return systemInfo;
    }

    private static String getTitle() {
        return ResourceHelper.getString(R.string.drawer_title);
    }

    private void addSupportItem() {
        int accentColor = AppSettings.getInstance().getAccentColor();
        Drawable icon = ResourceHelper.getTintedDrawable(R.drawable.support, accentColor);
        String title = ResourceHelper.getString(R.string.support_menu_title);
        addItem(icon, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // SENDTO with a mailto: uri limits handlers to apps that can send mail; the
                // subject and the device summary travel as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject());
                intent.putExtra(Intent.EXTRA_TEXT, getSystemInfo());
                intent.setData(Uri.parse("mailto:support@app.example"));
                // NEW_TASK lets startActivity work even when the panel's context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getContext().startActivity(intent);
            }
        });
    }

    private void addSignOutItem() {
        int accentColor = AppSettings.getInstance().getAccentColor();
        Drawable icon = ResourceHelper.getTintedDrawable(R.drawable.sign_out, accentColor);
        String title = ResourceHelper.getString(R.string.sign_out_menu_title);
        addItem(icon, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session ends first, then history is emptied, and only then does the login
                // screen replace the root.
                AuthorizationManager.getInstance().signOut();

                // Forget every user kept in the history
                UsersHistoryManager historyManager = UsersHistoryManager.getInstance();
                for (Integer userId : historyManager.getUserIds()) {
                    historyManager.removeUser(userId);
                }

                LoginScreen loginScreen = new LoginScreen();
                // Unlike the other items, the login screen becomes the root directly, without a
                // Navigator wrapper.
                MainMenu.this.navigator.setRootController(loginScreen);
            }
        });
    }
}
