/*
 * Robolectric tests that drive the signed-in profile through helpers inherited from JobTestCase,
 * such as openMyProfile. They cover adding extra authorizations through the boost screen, the
 * support menu's e-mail intent, signing out, and Tor starting at launch. Each test checks
 * AuthorizationManager's state alongside what the screens show.
 */
package com.jalrenor.vkspy;

import android.content.Intent;
import android.net.Uri;

import com.jalrenor.vkspy.core.vksdk.AuthorizationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Extra authorizations, the support e-mail, sign out and Tor at launch. */
public class AccountJobsTest extends JobTestCase {

    /** Two trips from the profile to the boost screen: both follow auth changes once shown again. */
    @Test
    public void boostAddsAuthorizationsUpToFive() throws Exception {
        // Signing in already gives one token, so the boost counter starts at 1 / 5 and the first
        // extra authorization is number 2.
        openMyProfile();
        authorize(2, 2);
        activity.onBackPressed();
        // Waits for the boost screen to close before opening it again from the profile.
        waitFor("the profile", () -> find(AuthorizationsFragment.class) == null);
        // The second trip starts from 2 / 5 and adds authorizations 3 to 5.
        authorize(3, 5);
        assertEquals(5, AuthorizationManager.getInstance().getAccessTokens().size());
        // At five tokens the add button is no longer offered.
        assertNull(findText(string(R.string.add_authorization)));
        activity.onBackPressed();
        // With the limit reached, the profile also drops the boost row.
        waitFor("the profile without the boost row", () -> find(AuthorizationsFragment.class) == null
                && findText(string(R.string.boost_up_analysis_speed)) == null);
    }

    /** Opens the boost screen from the profile and adds the authorizations from to last. */
    private void authorize(int from, int last) throws Exception {
        clickText(string(R.string.boost_up_analysis_speed));
        // The counter before adding: with from = 3 it waits for "2 / 5".
        waitForText((from - 1) + " / 5");
        // The bounds are inclusive, and authorization n uses getClientIds()[n - 1], because client
        // ids are indexed from 0; each pass ends with the counter at n / 5.
        for (int n = from; n <= last; n++) {
            clickText(string(R.string.add_authorization));
            // each runs the sign-in again with the next client id
            assertTrue(authorizeInWebView().contains("client_id=" + AuthorizationManager.getInstance().getClientIds()[n - 1] + "&"));
            waitForText(n + " / 5");
        }
    }

    @Test
    public void supportOpensAnEmailToSupport() throws Exception {
        openMyProfile();
        openDrawer();
        clickText(string(R.string.support_menu_title));
        // The click starts another app's activity rather than a screen, so the intent is read from
        // the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("mailto:support@app.example"), intent.getData());
        assertEquals(string(R.string.app_name) + " 1.0.0", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only one device line of the body is checked.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("API Version: 35"));
    }

    @Test
    public void signOutForgetsTheTokensAndShowsLogin() throws Exception {
        openMyProfile();
        openDrawer();
        clickText(string(R.string.sign_out_menu_title));
        // Both conditions must hold: the login screen is shown and the profile is gone.
        waitFor("the login screen", () -> find(LoginScreen.class) != null && find(UserProfileScreen.class) == null);
        assertNotNull(findText(string(R.string.authorize)));
        // Checks both the flag and the list, so neither can keep a stale token.
        assertFalse(AuthorizationManager.getInstance().hasAccessTokens());
        assertTrue(AuthorizationManager.getInstance().getAccessTokens().isEmpty());
    }

    @Test
    public void torStartsAtLaunch() throws Exception {
        // A launch in this process may already have started Tor: start the app afresh with none.
        resetSingleton(TorManager.class);
        // Cleared so that only log lines from this launch can satisfy the wait below.
        ShadowLog.clear();
        controller.recreate();
        // recreate yields a new activity instance, and the old reference would point the helpers
        // at a destroyed window.
        activity = controller.get();
        // Tor's bootstrap is observed only through MainActivity's log line.
        waitFor("Tor bootstrapped", () -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("Tor started")));
    }
}
