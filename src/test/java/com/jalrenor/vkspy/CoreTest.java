/*
 * Drives the app's core through its public calls against the sample API and checks the result both
 * on screen and in the values handed to listeners. Each test does one of two things first. It may
 * relaunch the activity with a token written into the preferences file the authorization manager
 * is named after. Or it may put tokens straight into the manager's in-memory map and then call
 * SdkManager, collecting the answer in an Answer. await gives the listener time to answer, then
 * requires exactly one call made on the main looper, so a repeated or background-thread callback
 * fails even when its values are right.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.jalrenor.vkspy.core.vksdk.AuthorizationManager;
import com.jalrenor.vkspy.core.vksdk.SdkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The native core's own rules and error paths: stored tokens re-checked at start, VK's errors,
 * an unreachable API, the end of paging, one answer per listener on the main thread, and calls
 * spread over every token.
 */
public class CoreTest extends AppTestCase {
    /** The sample data's pre-issued token of user ME. */
    private static final String GOOD = "sample-token-100";

    /** Records a listener's calls; every call must come on the main thread. */
    private static final class Answer {
        /**
         * Counts calls so await can both wait for the first one and reject a second.
         */
        int calls;
        /**
         * Sticky: once any call comes off the main thread this stays true, so a later main-thread
         * call cannot hide it.
         */
        boolean offMain;
        Object[] args;

        void on(Object... values) {
            calls++;
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            // Keeps only the last call's values; since await also requires exactly one call, these
            // are that single answer's values.
            args = values;
        }
    }

    /** Waits for the answer, idles on, and checks it came once, on the main thread. */
    private Object[] await(Answer answer) {
        waitFor("the core's answer", () -> answer.calls > 0);
        // A second answer delivered by the time waitFor returns fails the test here.
        assertEquals(1, answer.calls);
        assertFalse(answer.offMain);
        return answer.args;
    }

    private static String clientId() {
        // Tokens are kept per client id; the tests use the first one, so the preferences key and
        // the map entry match what the manager holds for that client.
        return AuthorizationManager.getInstance().getClientIds()[0];
    }

    private static SharedPreferences prefs() {
        // The file relaunchWithStoredToken writes the user id and token into, and the tests later
        // read the token back from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AuthorizationManager", Context.MODE_PRIVATE);
    }

    /** Stores token as the first client's token of user ME, then starts the app again. */
    private void relaunchWithStoredToken(String token) throws Exception {
        // commit returns only once the edit is written, so the values are in place before the
        // manager and activity are rebuilt below.
        prefs().edit().putInt("USER_ID", ME).putString(clientId(), token).commit();
        // Takes the running activity through its full teardown before a new one is built, so only
        // one MainActivity is live.
        controller.pause().stop().destroy();
        // The manager is created again at the next start, so it must pick up the stored token
        // rather than keep the one in memory.
        resetSingleton(AuthorizationManager.class);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets start-up work, including the re-check of the stored token, run before the test
        // asserts.
        idle();
    }

    @Test
    public void storedGoodTokenOpensTheProfileWithoutSigningIn() throws Exception {
        relaunchWithStoredToken(GOOD);
        waitForText("Alexei Smirnov");
        // No WebView means the sign-in page never opened: the stored token alone was accepted.
        assertNull(find(WebView.class));
        assertEquals(GOOD, AuthorizationManager.getInstance().getAccessToken(clientId()));
    }

    @Test
    public void storedTokenRefusedWithError5FallsBackToLoginAndIsDropped() throws Exception {
        // A token the sample API refuses, with error 5 as the test name says.
        relaunchWithStoredToken("revoked-token");
        waitForText(string(R.string.login_message));
        assertNull(find(UserProfileScreen.class));
        // The refused token is removed from storage, not just skipped.
        assertNull(prefs().getString(clientId(), null));
        // Authorize then leads to a fresh sign-in, not to the same refused token.
        signIn();
    }

    @Test
    public void unreachableApiReportsNetworkErrorAndTheRecheckKeepsTheToken() throws Exception {
        String url = System.getProperty("vkspy.api.url");
        int closedPort;
        // Binds port 0 to get a free port and closes it at once, so the URL below points at a port
        // where nothing listens and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Points API requests at the closed port; the old value is restored in finally so the
        // later steps and tests reach the sample API again.
        System.setProperty("vkspy.api.url", "http://127.0.0.1:" + closedPort + "/method/");
        try {
            relaunchWithStoredToken(GOOD);
            waitForText(string(R.string.login_message));
            // A network failure during the start-up check keeps the token, unlike the refusal in
            // the previous test.
            assertEquals(GOOD, prefs().getString(clientId(), null));
            Answer answer = new Answer();
            SdkManager.loadUserInfo(ME, (info, error) -> answer.on(info, error));
            // Null info with the error flag set.
            assertArrayEquals(new Object[] {null, true}, await(answer));
        } finally {
            System.setProperty("vkspy.api.url", url);
        }
        // Back online, the kept token opens the profile.
        clickText(string(R.string.authorize));
        waitForText("Alexei Smirnov");
        assertNull(find(WebView.class));
    }

    @Test
    public void privateListShowsTheScreensErrorAndFlagsTheListener() throws Exception {
        relaunchWithStoredToken(GOOD);
        waitFor("the profile", () -> find(UserProfileScreen.class) != null);
        // User 117 is the private user, whose friends list the sample API refuses.
        find(UserProfileScreen.class).pushScreen(new FriendsScreen(117));
        waitForText(string(R.string.friends_loading_error));

        Answer followers = new Answer();
        SdkManager.loadFollowers(117, 0, 100, (list, count, error) -> followers.on(list, count, error));
        // Followers answer with a null list, count 0 and the error flag; mutual friends below
        // answer with a null map and the flag.
        assertArrayEquals(new Object[] {null, 0, true}, await(followers));
        Answer mutual = new Answer();
        SdkManager.loadMutualFriends(117, (map, error) -> mutual.on(map, error));
        assertArrayEquals(new Object[] {null, true}, await(mutual));
    }

    @Test
    public void pagesEndAtTheTotalAndBeyondItAreEmpty() {
        // Puts the token straight into the in-memory map, skipping sign-in, since no screen is
        // needed.
        AuthorizationManager.getInstance().getAccessTokens().put(clientId(), GOOD);
        Answer last = new Answer();
        SdkManager.loadFollowers(ME, 100, 100, (list, count, error) -> last.on(list.size(), count, error));
        // Offset 100, count 100 of 108 followers: 108 − 100 = 8 items, with the total still 108
        // and no error.
        assertArrayEquals(new Object[] {8, 108, false}, await(last));
        Answer beyond = new Answer();
        SdkManager.loadFollowers(ME, 200, 100, (list, count, error) -> beyond.on(list.size(), count, error));
        // Offset 200 is past 108, so the page is empty but keeps the same total and no error.
        assertArrayEquals(new Object[] {0, 108, false}, await(beyond));
        Answer wall = new Answer();
        SdkManager.loadPostsChunk(ME, 9, 20, (list, total, error) -> wall.on(list.size(), total, error));
        // The wall has 9 posts; offset 9 is just past the last one, so the chunk is empty with
        // total 9.
        assertArrayEquals(new Object[] {0, 9, false}, await(wall));
    }

    @Test
    public void callsAreSpreadOverEveryStoredToken() {
        AuthorizationManager.getInstance().getAccessTokens().put(clientId(), GOOD);
        // "second" is a client id holding a token the sample API refuses.
        AuthorizationManager.getInstance().getAccessTokens().put("second", "revoked-token");
        // Two calls in a row go out with different tokens: one is answered, the other refused.
        Set<String> answers = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            Answer answer = new Answer();
            SdkManager.loadPostCount(ME, (count, error) -> answer.on(count, error));
            answers.add(Arrays.toString(await(answer)));
        }
        // Compared as a set, so order doesn't matter: one call gets 9 posts with no error, the
        // other 0 with the error flag. Two calls on the same token would leave a single entry and
        // fail.
        assertEquals(new HashSet<>(Arrays.asList("[9, false]", "[0, true]")), answers);
    }
}
