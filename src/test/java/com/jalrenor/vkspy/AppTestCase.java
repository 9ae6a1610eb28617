/*
 * Shared Robolectric base for the app's UI tests. It starts a local Python API server once per JVM
 * and points the app at it through system properties, resets the app's singletons and launches
 * MainActivity before each test, and drains late answers after it. Tests drive the UI through
 * view-tree helpers (find, findText, click) and wait either with waitFor, which idles the main
 * looper in 50 ms slices, or with stepUntil, which runs one task at a time. signIn finishes the
 * sign-in by fetching the authorize page from the server without following its redirect, then
 * passing that redirect to the WebView's client.
 */
package com.jalrenor.vkspy;

import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrenor.navigation.ToolbarView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from MainActivity against the VK API stand-in (stubs/vkapi/server.py with its
 * sample data), started once per test JVM on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The sample data's signed-in user. */
    protected static final int ME = 100;

    /**
     * Base URL of the running server, null until the first startServer call; static so every test
     * class in the JVM shares one server.
     */
    private static String serverBase;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Synchronized so that concurrent callers start only one server process.
     */
    static synchronized String startServer() throws Exception {
        if (serverBase == null) {
            File stubs = new File("stubs/vkapi");
            // Port 0 lets the server choose a free port. Merging stderr into stdout means the
            // first line read below comes from the one stream.
            final Process server = new ProcessBuilder("python3", new File(stubs, "server.py").getPath(),
                    "--data", new File(stubs, "sample.json").getPath(), "--port", "0")
                    .redirectErrorStream(true).start();
            // The hook kills the server when the JVM exits, since nothing else here stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Blocks until the server prints its first line, expected as "PORT" and a number:
            // "PORT 51234" gives a base URL on port 51234. Any other first line makes substring
            // throw or yields a bad URL.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            serverBase = "http://127.0.0.1:" + line.substring("PORT ".length()).trim();
        }
        // Set on every call, even when the server already runs, so each caller leaves the
        // properties pointing at it.
        System.setProperty("vkspy.api.url", serverBase + "/method/");
        System.setProperty("vkspy.foaf.url", serverBase + "/foaf.php");
        // The app is pointed at a local tor executable under stubs.
        System.setProperty("vkspy.tor.path", new File("stubs/tor/tor").getAbsolutePath());
        return serverBase;
    }

    /**
     * Starts MainActivity afresh: BillingManager.init carries no purchase listener over from an
     * earlier test and the balance starts from storage (20 when empty).
     */
    @Before
    public void launch() throws Exception {
        startServer();
        // Cleared before the activity is built, so that MainActivity creates fresh managers rather
        // than reusing the previous test's.
        resetSingleton(com.jalrenor.vkspy.core.vksdk.AuthorizationManager.class);
        resetSingleton(com.jalrenor.billing.BillingManager.class);
        resetSingleton(CurrencyManager.class);
        // setup drives the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // One idle runs the work posted at startup and draws the first frame.
        idle();
    }

    /**
     * Lets the core's answers still on their way reach this test's screens, so none lands on the
     * next test's looper.
     */
    @After
    public void finish() throws InterruptedException {
        // Up to 30 rounds of a 10 ms real sleep plus an idle, giving the native threads time to
        // post their answers while this test's activity is still current.
        for (int i = 0; i < 30 && activity != null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Singletons outlive a test in the shared sandbox; each test starts the app afresh. */
    protected static void resetSingleton(Class<?> type) throws Exception {
        // Clears every static field whose type is the class itself, which is where these
        // singletons keep their instance; other static fields are left alone.
        for (Field field : type.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /**
     * Runs what is due on the main looper, letting animations advance, then draws a frame as the
     * device would (Robolectric has no display that draws).
     */
    protected void idle() {
        // idleFor advances the looper clock by 50 ms, running the tasks and animation frames that
        // fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root().draw(new Canvas());
    }

    /** Idles the main looper (and lets the core's threads answer) until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) {
        // A 20-second real-time deadline. The condition is checked before any wait, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                // The real sleep gives native threads time to post answers between idles.
                Thread.sleep(5);
                idle();
            }
        } catch (Exception e) {
            // Only exceptions from the condition or from the sleep are wrapped; the AssertionError
            // from fail is an Error and passes through unchanged.
            throw new AssertionError(e);
        }
        // Twenty more idles, 1000 ms of looper time, let animations started by the change settle
        // before the test looks at the screen.
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    /**
     * Runs the main looper's tasks one at a time (each answer of the core is one task; an idle()
     * runs a whole animation) until the condition holds, so it sees the screen after every task.
     */
    protected void stepUntil(String what, Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // When no task is queued, a short real sleep lets native threads post, and the draw
            // mirrors idle() without advancing the clock.
            if (looper.isIdle()) {
                Thread.sleep(1);
                root().draw(new Canvas());
            }
            looper.runOneTask();
        }
    }

    protected View root() {
        return activity.getWindow().getDecorView();
    }

    /** Every shown view of the given class, in drawing order. */
    protected <T extends View> List<T> findAll(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    protected <T extends View> T find(Class<T> type) {
        List<T> found = findAll(type);
        // The last view in drawing order, which is the topmost among overlapping screens.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The topmost shown text view whose text contains the given text, or null. */
    protected TextView findText(String text) {
        TextView match = null;
        for (TextView view : findAll(TextView.class)) {
            // Matches on a substring; the last match wins, for the same topmost reason as find.
            if (view.getText().toString().contains(text)) {
                match = view;
            }
        }
        return match;
    }

    protected TextView waitForText(final String text) {
        waitFor("text " + text, () -> findText(text) != null);
        // Looks the view up again, because waitFor returns nothing.
        return findText(text);
    }

    /** Clicks the view or the nearest clickable parent. */
    protected void click(View view) {
        // Walks up from a text view to the row or button that handles the click, stopping at the
        // top of the tree.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // Fails when no click listener ran.
        assertTrue(view.performClick());
        idle();
    }

    protected void clickText(String text) {
        click(waitForText(text));
    }

    /** Opens the drawer from the root screen's toolbar. */
    protected void openDrawer() {
        click(find(ToolbarView.class).getLeftView());
        waitFor("the drawer", () -> find(MainMenu.class) != null);
    }

    /** Taps the drawer's item with this title and waits until the drawer has closed. */
    protected void openFromDrawer(int title) {
        openDrawer();
        clickText(string(title));
        waitFor("the drawer closed", () -> find(MainMenu.class) == null);
    }

    protected String string(int id, Object... args) {
        // Format arguments fill the string's placeholders, as with analysis_progress_template.
        return activity.getString(id, args);
    }

    /**
     * Signs in as a browser would: the auth screen's WebView asks for the authorize page, the
     * stand-in answers with the redirect, and the redirect goes to the WebView's client.
     */
    protected void signIn() throws Exception {
        clickText(string(R.string.authorize));
        authorizeInWebView();
        waitFor("the profile", () -> find(UserProfileScreen.class) != null);
    }

    /** Answers the shown auth page as the browser would and returns the page's address. */
    protected String authorizeInWebView() throws Exception {
        // Robolectric's WebView loads nothing, so the page address is read from its shadow.
        waitFor("the auth page", () -> find(WebView.class) != null);
        WebView webView = find(WebView.class);
        ShadowWebView shadow = shadowOf(webView);
        String page = shadow.getLastLoadedUrl();
        // Keeps the path and query from /authorize onward and sends them to the local server;
        // startServer is called only for its base URL.
        URL url = new URL(startServer() + page.substring(page.indexOf("/authorize")));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The redirect must not be followed, because its Location is what the WebView's client has
        // to see.
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        // Hands the redirect to the app's client, as a real WebView would on navigation.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        return page;
    }
}
