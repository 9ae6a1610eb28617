/*
 * Checks the signed-in user's profile page against the sample data. It covers the header, stats,
 * balance and analysis rows, a pull-to-refresh reload, a banned friend's page, and the personal
 * information screen. The refresh test drives SwipeRefreshLayout with raw touch events and then
 * ends the spinner's animation by reflection. The personal information test also checks that one
 * coin is spent, from the 20 shown on the profile to 19.
 */
package com.jalrenor.vkspy;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The profile page and the personal information it opens. */
public class ProfileJobsTest extends JobTestCase {

    @Test
    public void profileShowsInfoStatsBalanceAndAnalysisRows() throws Exception {
        openMyProfile();
        assertNotNull(findText("Alexei Smirnov"));
        assertNotNull(findText("Moscow"));
        assertNotNull(findText(string(R.string.online)));
        // friends (two of them kept hidden by the user), followers, photos, wall posts
        assertEquals("15 " + CountFormatter.friendWord(15) + " 108 " + CountFormatter.followerWord(108)
                + " 7 " + CountFormatter.photoWord(7) + " 9 " + string(R.string.wall), text(find(StatsView.class)));
        // A balance of 20 shown with the coin symbol.
        assertNotNull(findText("20 ✪"));
        for (int title : new int[] {R.string.personal_information, R.string.friends_analysis,
                R.string.who_puts_likes_to_him, R.string.who_gets_likes_from_him, R.string.who_hides_him,
                R.string.whom_hides_he, R.string.boost_up_analysis_speed}) {
            assertNotNull(string(title), findText(string(title)));
        }
    }

    @Test
    public void pullToRefreshReloadsTheProfile() throws Exception {
        openMyProfile();
        SwipeRefreshLayout refresh = find(SwipeRefreshLayout.class);
        assertTrue(refresh.isEnabled());
        long down = SystemClock.uptimeMillis();
        int x = refresh.getWidth() / 2;
        // Down at y 10, then moves down to 800, well past a short tug, and up at the same point.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
            // Every event shares the down time and goes straight to the layout.
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], x, step[1], 0));
        }
        assertTrue(refresh.isRefreshing());
        // Robolectric runs the spinner's view animation without the view's own end callback, where
        // SwipeRefreshLayout calls the refresh listener: make that call as a drawn frame would.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Child 1 of the layout is the spinner view that runs the animation.
        animationEnd.invoke(refresh.getChildAt(1));
        // Only the reload's answer stops the spinner.
        waitFor("the reload", () -> !refresh.isRefreshing());
        assertNotNull(findText("Alexei Smirnov"));
    }

    @Test
    public void bannedFriendsProfileShowsOnlyTheBannedMessage() throws Exception {
        openMyProfile();
        openStat(0);
        waitForList(FriendsScreen.class);
        // The banned friend in the data.
        clickRow("Viktor Zaitsev");
        waitForText(string(R.string.user_banned));
        // The header, stats and analysis rows are hidden.
        assertFalse(text(find(UserProfileScreen.class)).contains("Zaitsev"));
        assertFalse(text(find(UserProfileScreen.class)).contains(string(R.string.personal_information)));
    }

    @Test
    public void personalInformationCostsOneCoin() throws Exception {
        openMyProfile();
        clickText(string(R.string.personal_information));
        waitFor("personal information", () -> find(PersonalInfoScreen.class) != null
                && text(find(PersonalInfoScreen.class)).contains("alexei.smirnov"));
        String shown = text(find(PersonalInfoScreen.class));
        for (String value : new String[] {"Coffee first, code second", "14 " + string(R.string.march) + " 1992",
                "Russia", "The Master and Margarita", "Orthodox", "+7 900 123-45-67",
                string(R.string.info_registration_date), "22 " + string(R.string.march) + " 2009"}) {
            assertTrue(value, shown.contains(value));
        }
        // The first row is as high as its title and value, with its divider along its bottom edge.
        View value = findText("Coffee first, code second");
        ViewGroup column = (ViewGroup) value.getParent();
        ViewGroup firstRow = (ViewGroup) column.getParent();
        // The row's height is the value's bottom plus the column's bottom padding, so nothing
        // below the value adds height.
        assertEquals(value.getBottom() + column.getPaddingBottom(), firstRow.getHeight());
        assertEquals(firstRow.getHeight(), firstRow.getChildAt(1).getBottom());
        // 20 before opening, minus the one coin spent.
        assertEquals(19, CurrencyManager.getInstance().getBalance());
    }
}
