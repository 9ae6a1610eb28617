package com.jalrenor.vkspy;

import com.jalrenor.navigation.AlertDialogHelper;
import com.jalrenor.navigation.DialogPresenter;
import com.jalrenor.navigation.ToolbarScreen;

import android.view.View;
import org.junit.Test;

import static org.junit.Assert.*;

public class NavScratchTest extends AppTestCase {

    @Test
    public void flows() throws Exception {
        signIn();
        waitForText("Alexei Smirnov");
        UserProfileScreen profile = find(UserProfileScreen.class);
        assertNotNull(profile.getToolbar().getLeftView());
        // drawer -> search
        click(profile.getToolbar().getLeftView());
        waitFor("menu", () -> find(MainMenu.class) != null);
        clickText(string(R.string.users_search_menu_title));
        waitFor("search", () -> find(UserSearchFragment.class) != null && find(MainMenu.class) == null);
        UserSearchFragment search = find(UserSearchFragment.class);
        assertTrue(search.isRootOfRootStack());
        click(search.getToolbar().getRightView());
        waitFor("options", () -> find(SearchOptionsFragment.class) != null);
        assertNotNull(find(DialogPresenter.class));
        clickText(string(R.string.country_title));
        waitFor("countries", () -> find(CountryListScreen.class) != null);
        CountryListScreen countries = find(CountryListScreen.class);
        assertNotNull(countries.getToolbar().getLeftView());
        activity.onBackPressed();
        waitFor("back to options", () -> find(CountryListScreen.class) == null && find(SearchOptionsFragment.class) != null);
        activity.onBackPressed();
        waitFor("options closed", () -> find(SearchOptionsFragment.class) == null);
        assertTrue(find(UserSearchFragment.class).isShown());
        assertFalse(activity.isFinishing());
        // drawer -> profile -> friends (push) -> toolbar back
        click(search.getToolbar().getLeftView());
        waitFor("menu", () -> find(MainMenu.class) != null);
        clickText(string(R.string.my_profile_menu_title));
        waitForText("Alexei Smirnov");
        profile = find(UserProfileScreen.class);
        System.out.println("SCRATCH ok so far");
        profile.showFollowers();
        waitFor("followers", () -> find(FollowersScreen.class) != null);
        FollowersScreen followers = find(FollowersScreen.class);
        assertNotNull(followers.getToolbar().getLeftView());
        for (int i = 0; i < 40; i++) idle();
        java.lang.reflect.Method m = FollowersScreen.class.getDeclaredMethod("openFollower", int.class);
        m.setAccessible(true);
        m.invoke(followers, 0);
        waitFor("follower profile", () -> findAll(UserProfileScreen.class).size() == 1 && find(UserProfileScreen.class) != profile);
        UserProfileScreen other = find(UserProfileScreen.class);
        assertFalse(other.isRootOfRootStack());
        for (int i = 0; i < 40; i++) idle();
        click(other.getToolbar().getLeftView());
        waitFor("followers again", () -> find(FollowersScreen.class) != null);
        click(find(FollowersScreen.class).getToolbar().getLeftView());
        waitFor("own profile", () -> find(FollowersScreen.class) == null && find(UserProfileScreen.class) == profile);
        System.out.println("SCRATCH push/wrap ok");
        // history -> clear dialog
        click(profile.getToolbar().getLeftView());
        waitFor("menu", () -> find(MainMenu.class) != null);
        clickText(string(R.string.users_history_menu_title));
        waitFor("history", () -> find(UsersHistoryScreen.class) != null && find(MainMenu.class) == null);
        UsersHistoryScreen history = find(UsersHistoryScreen.class);
        View right = history.getToolbar().getRightView();
        System.out.println("SCRATCH clear enabled " + right.isEnabled());
        if (right.isEnabled()) {
            click(right);
            waitFor("alert", () -> find(AlertDialogHelper.class) != null);
            clickText(activity.getString(android.R.string.ok));
            waitFor("alert closed", () -> find(AlertDialogHelper.class) == null);
        }
        System.out.println("SCRATCH done");
    }
}
