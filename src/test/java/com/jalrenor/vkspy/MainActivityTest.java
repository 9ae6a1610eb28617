/*
 * Checks start-up with no stored token, showing the login screen with its message and authorize
 * button. It also checks that sign-in opens the user's profile, and that the drawer opens from
 * there and closes on back.
 */
package com.jalrenor.vkspy;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsLoginScreen() {
        assertNotNull(find(LoginScreen.class));
        assertNotNull(findText(string(R.string.login_message)));
        assertNotNull(findText(string(R.string.authorize)));
    }

    @Test
    public void signInOpensTheSignedInUsersProfile() throws Exception {
        signIn();
        waitForText("Alexei Smirnov");
    }

    @Test
    public void drawerOpensAndCloses() throws Exception {
        signIn();
        openDrawer();
        waitForText(string(R.string.users_history_menu_title));
        activity.onBackPressed();
        waitFor("the drawer closed", () -> find(MainMenu.class) == null);
    }
}
