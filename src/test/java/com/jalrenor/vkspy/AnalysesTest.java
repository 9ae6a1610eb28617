/*
 * Robolectric tests of the paid analyses reached from the signed-in profile. They check each
 * list's rows as the adapter binds them and where opening a row leads. The helpers read the
 * RecyclerView through its adapter rather than its visible children, so rows scrolled off screen
 * count too, and analysis and opened wrap the click-then-wait sequences. One test steps the main
 * looper one task at a time to watch the order while results stream in, and another leaves an
 * analysis early to show it is cancelled. The last two run hidden-value detection on the friends'
 * grouping and check its coin cost.
 */
package com.jalrenor.vkspy;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.navigation.ToolbarView;
import com.jalrenor.view.ShimmerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The paid analyses and hidden-value detection from the signed-in user's profile, against the
 * stand-in's sample data: the rows each analysis lists and what a row opens, the order by count
 * while results arrive, cancel on leaving, and detection regrouping or failing.
 */
public class AnalysesTest extends JobTestCase {

    /** The first view of the given class inside root, shown or not. */
    private static <T extends View> T within(View root, Class<T> type) {
        // Unlike AppTestCase.collect, this ignores visibility, so it also finds views inside
        // hidden or still-loading screens.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // Depth-first: the first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = within(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Each row of the screen's list as its adapter binds it: "Maria Ivanova 5". */
    @SuppressWarnings("unchecked")
    private static List<String> rows(View screen) {
        RecyclerView list = within(screen, RecyclerView.class);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // An empty or missing adapter gives an empty list without creating a holder.
        if (adapter != null && adapter.getItemCount() > 0) {
            // A single holder, created for view type 0, is rebound for each position, so each
            // row's text is read right after its bind.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.bindViewHolder(holder, i);
                rows.add(text(holder.itemView));
            }
            // Lets the adapter undo the last bind, as a RecyclerView would when it recycles the
            // holder.
            adapter.onViewRecycled(holder);
        }
        return rows;
    }

    private static String title(View screen) {
        return text(within(screen, ToolbarView.class));
    }

    /** Opens an analysis from its profile row (and option) and waits until it completes. */
    private List<String> analysis(int row, int option) {
        clickText(string(row));
        // Option 0 means the row opens the analysis directly, with no option to pick.
        if (option != 0) {
            clickText(string(option));
        }
        // Done means the analysis screen is shown and no shimmer placeholder remains anywhere on
        // screen.
        waitFor("the analysis done", () -> find(AnalysisScreen.class) != null && find(ShimmerView.class) == null);
        return rows(find(AnalysisScreen.class));
    }

    /** Picks a row's option and returns how many items the page it opens lists. */
    private int opened(String name, int option, Class<? extends View> page) {
        clickText(name);
        clickText(string(option));
        waitForList(page);
        return list().getAdapter().getItemCount();
    }

    private void back(Class<? extends View> screen) {
        activity.onBackPressed();
        waitFor("back", () -> find(screen) == null);
    }

    /** Opens the friends' grouping by the criterion with this title. */
    private void openGrouping(int criterion) throws Exception {
        signIn();
        clickText(string(R.string.friends_analysis));
        clickText(string(R.string.by_criteria));
        waitForList(FriendsAnalysisScreen.class);
        clickRow(string(criterion));
        // The detection button's title appearing marks the grouping as ready.
        waitForText(string(R.string.hidden_info_analysis));
    }

    /** The friend count shown beside a group's title. */
    private String groupSize(int title) {
        // Relies on the header layout: the count is the second child of the title's parent.
        return text(((ViewGroup) findText(string(title)).getParent()).getChildAt(1));
    }

    @Test
    public void whoLikesListsLikersByCountAndOpensWhatTheyLiked() throws Exception {
        signIn();
        // Each row is a name followed by a like count, sorted by count in descending order; rows
        // with equal counts keep the order the adapter gives.
        assertEquals(Arrays.asList("Maria Ivanova 5", "Dmitry Kuznetsov 4", "Anna Lebedeva 3", "Yulia Pavlova 2",
                "Olga Popova 2", "Nikolai Novikov 2", "Ivan Sokolov 1", "Pavel Volkov 1", "Mikhail Belov 1",
                "Ekaterina Makarova 1"), analysis(R.string.who_puts_likes_to_him, R.string.likes_on_photos));
        // The top liker's row opens their liked photos, and the 5 listed match the count on that
        // row.
        assertEquals(5, opened("Maria Ivanova", R.string.show_photos, PhotosPage.class));
        back(PhotosPage.class);
        back(AnalysisScreen.class);
        // Likes on posts give a different ranking from likes on photos, so each option computes
        // its own list.
        assertEquals(Arrays.asList("Maria Ivanova 6", "Anna Lebedeva 4", "Dmitry Kuznetsov 4", "Olga Popova 3",
                "Nikolai Novikov 3", "Yulia Pavlova 2", "Mikhail Belov 2", "Ekaterina Makarova 1", "Ivan Sokolov 1",
                "Pavel Volkov 1"), analysis(R.string.who_puts_likes_to_him, R.string.likes_on_posts));
        // 6 again equals the count on that row.
        assertEquals(6, opened("Maria Ivanova", R.string.show_posts, PostsScreen.class));
    }

    @Test
    public void whomLikesListsFriendsByCountAndOpensWhatTheUserLiked() throws Exception {
        signIn();
        assertEquals(Arrays.asList("Maria Ivanova 2", "Dmitry Kuznetsov 2", "Olga Popova 1", "Sergei Kozlov 1",
                "Yulia Pavlova 1"), analysis(R.string.who_gets_likes_from_him, R.string.likes_on_photos));
        // 2 equals this friend's count in the photo list.
        assertEquals(2, opened("Dmitry Kuznetsov", R.string.show_photos, PhotosPage.class));
        back(PhotosPage.class);
        back(AnalysisScreen.class);
        assertEquals(Arrays.asList("Maria Ivanova 2", "Dmitry Kuznetsov 2", "Ivan Sokolov 1", "Sergei Kozlov 1",
                "Yulia Pavlova 1"), analysis(R.string.who_gets_likes_from_him, R.string.likes_on_posts));
        // 1 matches the count on that row.
        assertEquals(1, opened("Ivan Sokolov", R.string.show_posts, PostsScreen.class));
    }

    @Test
    public void whoHidesListsFriendsWhoLeaveTheUserOutAndOpensTheirProfile() throws Exception {
        signIn();
        // This analysis has no option to pick, and its rows carry names only, with no count.
        assertEquals(Arrays.asList("Anna Lebedeva", "Pavel Volkov"), analysis(R.string.who_hides_him, 0));
        clickText("Anna Lebedeva");
        // A row opens that person's profile, recognised by the who_hides_her row on it.
        waitForText(string(R.string.who_hides_her));
    }

    @Test
    public void whomHidesListsUsersTheUserLeavesOut() throws Exception {
        signIn();
        assertEquals(Arrays.asList("Kirill Orlov", "Natalia Vasilyeva"), analysis(R.string.whom_hides_he, 0));
    }

    @Test
    public void rowsStayInDescendingCountOrderAsResultsArrive() throws Exception {
        signIn();
        clickText(string(R.string.who_puts_likes_to_him));
        clickText(string(R.string.likes_on_posts));
        Set<List<String>> seen = new HashSet<>();
        // stepUntil runs one looper task at a time, so the order is checked after every delivered
        // result, not only at the end.
        stepUntil("the analysis done", () -> {
            AnalysisScreen screen = find(AnalysisScreen.class);
            // Before the screen appears there are no rows to check.
            List<String> rows = screen == null ? new ArrayList<>() : rows(screen);
            for (int i = 1; i < rows.size(); i++) {
                String above = rows.get(i - 1), row = rows.get(i);
                // The count is the text after the last space: a row ending in 5 above a row ending
                // in 4 passes, and 4 above 5 fails.
                assertTrue(rows.toString(), Integer.parseInt(above.substring(above.lastIndexOf(' ') + 1))
                        >= Integer.parseInt(row.substring(row.lastIndexOf(' ') + 1)));
            }
            // The set keeps distinct snapshots of the list; repeated snapshots collapse into one.
            seen.add(rows);
            return screen != null && within(screen, ShimmerView.class) == null;
        });
        // More than three distinct lists means the rows arrived over several tasks, so the order
        // really was checked while results were still arriving.
        assertTrue("rows arrived in steps: " + seen, seen.size() > 3);
    }

    /** Left after its first progress, before any row: it shows no more progress, rows or end. */
    @Test
    public void leavingAnAnalysisCancelsIt() throws Exception {
        signIn();
        clickText(string(R.string.whom_hides_he));
        // Stepping instead of idling lets the test stop at the first progress, before any result
        // lands.
        stepUntil("the analysis", () -> find(AnalysisScreen.class) != null);
        AnalysisScreen screen = find(AnalysisScreen.class);
        // The title at 0 percent. A title that contains % but differs from this one shows that
        // progress has moved.
        String started = string(R.string.analysis_progress_template, 0);
        stepUntil("the first progress", () -> title(screen).contains("%") && !title(screen).equals(started));
        assertEquals(Arrays.asList(), rows(screen));
        back(AnalysisScreen.class);
        // The title as it was when the screen was left; it must not change afterwards.
        String title = title(screen);
        // The same analysis again, to its end: the one left would have ended by then.
        analysis(R.string.whom_hides_he, 0);
        // The old screen object is kept and checked: any update from the cancelled run would have
        // changed its title by now.
        assertEquals("no progress", title, title(screen));
        assertEquals("no rows, so no charge", Arrays.asList(), rows(screen));
        // A shimmer still present shows that the cancelled run never completed.
        assertNotNull("not completed", within(screen, ShimmerView.class));
    }

    /** 104 (married) and 106 (it's complicated) hide their relation; 110, 115, 116 have none. */
    @Test
    public void revealingHiddenRelationsRegroupsTheFriendsWhoHideThem() throws Exception {
        openGrouping(R.string.relation_title);
        assertEquals("1", groupSize(R.string.relation_married));
        assertNull(findText(string(R.string.relation_complicated)));
        // Unknown holds 5 before detection: the two friends who hide their relation plus the three
        // who have none.
        assertEquals("5", groupSize(R.string.unknown));
        clickText(string(R.string.hidden_info_analysis));
        // The button disappears once detection finishes and the groups are rebuilt.
        waitFor("regrouped", () -> findText(string(R.string.hidden_info_analysis)) == null);
        // Friend 104 joins married (1 becomes 2) and 106 forms the complicated group, leaving 5 -
        // 2 = 3 unknown.
        assertEquals("2", groupSize(R.string.relation_married));
        assertEquals("1", groupSize(R.string.relation_complicated));
        assertEquals("3", groupSize(R.string.unknown));
        // The starting balance of 20 less the 3 coins that detection cost.
        assertEquals(20 - 3, CurrencyManager.getInstance().getBalance());
    }

    /** VK's search has no smoking filter: detection says so instead of guessing. */
    @Test
    public void detectionWithNoSearchFilterReportsFailedAndCostsNothing() throws Exception {
        openGrouping(R.string.smoking);
        clickText(string(R.string.hidden_info_analysis));
        waitForText(string(R.string.failed_to_detect));
        // The balance is unchanged at 20: a failed detection charges nothing.
        assertEquals(20, CurrencyManager.getInstance().getBalance());
    }
}
