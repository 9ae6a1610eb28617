/*
 * Opens each list from the signed-in profile, through the stats columns or the analysis options.
 * It checks content, order and the screen each list leads to against the sample data. Rows are
 * read as joined text through rows(). Counts follow the data: 15 friends, 108 followers in pages
 * of 100, 7 photos and 9 posts. The grouping test visits all 14 criteria and checks each against
 * shared ordering and total rules rather than a fixed listing. shownImage searches a view tree for
 * a bitmap without a color filter, which tells loaded images apart from tinted icons.
 */
package com.jalrenor.vkspy;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalrenor.navigation.Navigator;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.GridLayoutView;
import com.jalrenor.utils.DisplayUtils;

import org.junit.Test;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The lists a profile opens: friends, followers, photos, wall, friends grouped by criteria and
 * ranked by mutual friends.
 */
public class ListsJobsTest extends JobTestCase {
    /**
     * The criteria whose group list opens with a row for revealing hidden values; the others must
     * not show it.
     */
    private static final Set<FriendsGroupsScreen.GroupingType> DETECTABLE = EnumSet.of(
            FriendsGroupsScreen.GroupingType.Age, FriendsGroupsScreen.GroupingType.BirthMonth,
            FriendsGroupsScreen.GroupingType.ZodiacSign, FriendsGroupsScreen.GroupingType.Relation,
            FriendsGroupsScreen.GroupingType.LifeMain, FriendsGroupsScreen.GroupingType.PeopleMain,
            FriendsGroupsScreen.GroupingType.Smoking, FriendsGroupsScreen.GroupingType.Alcohol);

    @Test
    public void friendsListedByLastNameOpenTheirProfiles() throws Exception {
        openMyProfile();
        openStat(0);
        waitForList(FriendsScreen.class);
        List<String> rows = rows();
        // Sorted by last name, so the first and last rows are fixed by the data.
        assertEquals(15, rows.size());
        assertEquals("Boris Egorov", rows.get(0));
        assertEquals("Viktor Zaitsev", rows.get(14));
        clickRow("Maria Ivanova");
        // The friend's profile has loaded once its stats text begins with her friend count, 10.
        waitFor("her profile", () -> find(StatsView.class) != null && text(find(StatsView.class)).startsWith("10 "));
        UserProfileScreen friend = find(UserProfileScreen.class);
        // Opened from a list, so it sits above the root profile.
        assertFalse(friend.isRootOfRootStack());
        click(friend.getToolbar().getLeftView());
        waitFor("back on the list", () -> find(FriendsScreen.class) != null && find(UserProfileScreen.class) == null);
    }

    @Test
    public void followersLoadTheNextPageAtTheEnd() throws Exception {
        openMyProfile();
        openStat(1);
        waitForList(FollowersScreen.class);
        // 100 of 108, then the row that loads more
        assertEquals(101, list().getAdapter().getItemCount());
        // A tap on the loading row before its page arrives must open nothing.
        tapLoadingRow();
        waitFor("the last follower", () -> {
            int last = list().getAdapter().getItemCount() - 1;
            list().scrollToPosition(last);
            RecyclerView.ViewHolder row = list().findViewHolderForAdapterPosition(last);
            // The last follower in the data shows that the second page is in.
            return row != null && text(row.itemView).equals("Polina Baranova");
        });
        // Exactly 108 rows, so no loading row remains once the total is reached.
        assertEquals(108, list().getAdapter().getItemCount());
    }

    /** Square cells, three to a row, spaced 4 dp. */
    @Test
    public void photosGridOpensTheViewer() throws Exception {
        openMyProfile();
        openStat(2);
        waitForList(PhotosPage.class);
        assertEquals(7, list().getAdapter().getItemCount());
        GridLayoutView<?> grid = find(GridLayoutView.class);
        // The items' parents are the grid cells whose bounds are checked.
        View first = (View) grid.getItem(0).getParent();
        View third = (View) grid.getItem(2).getParent();
        View fourth = (View) grid.getItem(3).getParent();
        int spacing = DisplayUtils.dpToPx(4);
        assertEquals(first.getWidth(), first.getHeight());
        assertEquals(spacing, first.getLeft());
        assertEquals("three columns", first.getTop(), third.getTop());
        // The third cell lies at least a cell width and two spacings past the first's right edge,
        // leaving room for the second.
        assertTrue(third.getLeft() >= first.getRight() + 2 * spacing + first.getWidth());
        assertEquals(first.getLeft(), fourth.getLeft());
        // The fourth cell starts the second row directly below the first, one spacing lower.
        assertEquals(first.getBottom() + spacing, fourth.getTop());
        click(row(0));
        // Waits until the viewer shows a loaded bitmap, not a placeholder.
        waitFor("the photo", () -> find(PhotoViewer.class) != null && shownImage(find(PhotoViewer.class)));
        // The viewer's only ImageButton closes it.
        click(find(ImageButton.class));
        waitFor("the viewer closed", () -> find(PhotoViewer.class) == null);
    }

    @Test
    public void wallShowsPostsRepostsCountersAndImages() throws Exception {
        openMyProfile();
        openStat(3);
        waitForList(PostsScreen.class);
        List<String> rows = rows();
        assertEquals(9, rows.size());
        // newest first: author, date, text, then likes, comments and reposts
        assertTrue(rows.get(0), rows.get(0).startsWith("Alexei Smirnov"));
        // The counters come last: 2 likes, 2 comments, 1 repost.
        assertTrue(rows.get(0), rows.get(0).endsWith("Chess club on Thursday, who is in? 2 2 1"));
        // a repost: the reposter's text, then the original's author and text
        assertTrue(rows.get(3), rows.get(3).matches("Alexei Smirnov .* Nice one! Maria Ivanova .* New lens, first test\\. 2 1 0"));
        // Row 1 holds a post with a photo that loads after the row is shown.
        waitFor("a post's photo", () -> shownImage(row(1)));
    }

    @Test
    public void mutualFriendsRankedByCount() throws Exception {
        openMyProfile();
        clickText(string(R.string.friends_analysis));
        clickText(string(R.string.by_mutual_friends));
        waitForList(MutualFriendsFragment.class);
        List<String> rows = rows();
        assertEquals("Maria Ivanova 7", rows.get(0));
        assertEquals("Yulia Pavlova 4", rows.get(1));
        // ties by last name
        assertEquals("Dmitry Kuznetsov 3", rows.get(2));
        assertEquals("Olga Popova 3", rows.get(3));
        click(row(0));
        waitForList(FriendsScreen.class);
        // Clicking the top row lists that friend's 7 mutual friends.
        assertEquals(7, list().getAdapter().getItemCount());
    }

    /**
     * Every criterion puts each of the 15 friends in one group, rows ordered by count, ties by name
     * with the unknown group last; criteria whose hidden values can be revealed show that row
     * first. Scorpio dates (7 Nov, 27 Oct) group under Scorpio.
     */
    @Test
    public void friendsGroupedByEachCriterion() throws Exception {
        openMyProfile();
        clickText(string(R.string.friends_analysis));
        clickText(string(R.string.by_criteria));
        waitForList(FriendsAnalysisScreen.class);
        // One row per GroupingType, in enum order, so row i matches values()[i].
        assertEquals(14, list().getAdapter().getItemCount());
        String reveal = string(R.string.hidden_info_analysis);
        String unknown = string(R.string.unknown);
        for (int i = 0; i < 14; i++) {
            FriendsGroupsScreen.GroupingType type = FriendsGroupsScreen.GroupingType.values()[i];
            click(row(i));
            waitForList(FriendsGroupsScreen.class);
            List<String> rows = rows();
            // a row to reveal hidden values first where they can be revealed (all these have unknowns)
            assertEquals(type + " " + rows, DETECTABLE.contains(type), rows.get(0).startsWith(reveal));
            int total = 0;
            int last = Integer.MAX_VALUE;
            String lastTitle = null;
            // Skips the reveal row where there is one.
            for (String row : rows.subList(DETECTABLE.contains(type) ? 1 : 0, rows.size())) {
                // The count follows the last space, so titles with spaces, such as city names,
                // stay whole.
                int split = row.lastIndexOf(' ');
                String title = row.substring(0, split);
                int count = Integer.parseInt(row.substring(split + 1));
                // On the first row last is Integer.MAX_VALUE, so count < last holds and lastTitle,
                // still null, is never read. On a tie the unknown group may follow a named one,
                // but a named group may not follow the unknown one.
                assertTrue(type + " " + rows, count < last || count == last && (title.equals(unknown)
                        || !lastTitle.equals(unknown) && title.compareTo(lastTitle) > 0));
                total += count;
                last = count;
                lastTitle = title;
            }
            // Every friend falls into exactly one group, so the counts add up to 15.
            assertEquals(type + " " + rows, 15, total);
            if (type == FriendsGroupsScreen.GroupingType.ZodiacSign) {
                assertTrue(rows.toString(), rows.contains(string(R.string.scorpio) + " 2"));
                assertTrue(rows.toString(), rows.contains(string(R.string.cancer) + " 1"));
            }
            if (type == FriendsGroupsScreen.GroupingType.City) {
                // The unknown city group ties at 2 and sorts right after the named one.
                assertEquals(rows.indexOf("Saint Petersburg 2") + 1, rows.indexOf(unknown + " 2"));
            }
            // Back returns to the criteria list for the next type.
            activity.onBackPressed();
            waitForList(FriendsAnalysisScreen.class);
        }
    }

    /** A private user's lists fail with the error naming that list. */
    @Test
    public void privateListsShowTheirOwnLoadingError() throws Exception {
        Navigator navigator = openMyProfile().getNavigationController();
        // User 117 is the private user; each screen is pushed in turn onto the profile's
        // navigator.
        ToolbarScreen[] screens = {new FollowersScreen(117), new PostsScreen(117),
                new FriendsGroupsScreen(117, FriendsGroupsScreen.GroupingType.City)};
        int[] errors = {R.string.followers_loading_error, R.string.posts_loading_error, R.string.friends_loading_error};
        for (int i = 0; i < screens.length; i++) {
            ToolbarScreen screen = screens[i];
            navigator.push(screen, true, null);
            waitForText(string(errors[i]));
            activity.onBackPressed();
            // Once popped, the screen is gone and the profile is back on top.
            waitFor("the profile", () -> find(screen.getClass()) == null);
        }
    }

    /** Whether the view shows a loaded image (icons and placeholders are tinted). */
    private static boolean shownImage(View view) {
        // Icons and placeholders carry a color filter, so a shown BitmapDrawable without one
        // counts as a loaded image.
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && ((ImageView) view).getDrawable().getColorFilter() == null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shownImage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
