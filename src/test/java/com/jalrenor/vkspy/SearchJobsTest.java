/*
 * Drives the user search, its options pickers and the viewed-users history through the UI, waiting
 * on a named condition before each check and comparing rows() with exact name lists, so an extra
 * or missing result fails. The UI tests begin at the user's own profile and reach screens through
 * the drawer, while historyKeepsTheThirtyNewest calls UsersHistoryManager directly. The history
 * singleton is reset before each test.
 */
package com.jalrenor.vkspy;

import android.view.View;
import android.widget.SearchView;

import com.jalrenor.navigation.AlertDialogHelper;
import com.jalrenor.vkspy.core.vksdk.Relation;
import com.jalrenor.vkspy.core.vksdk.Sex;

import org.junit.Before;
import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** User search with its options and the viewed-users history. */
public class SearchJobsTest extends JobTestCase {

    @Before
    public void freshHistory() throws Exception {
        // Without this reset, users viewed in an earlier test would stay in the singleton and
        // break the exact counts the history tests assert.
        resetSingleton(UsersHistoryManager.class);
    }

    @Test
    public void searchFindsUsersByNameAndOpensTheirProfile() throws Exception {
        openMyProfile();
        openFromDrawer(R.string.users_search_menu_title);
        waitForList(UserSearchFragment.class);
        tapLoadingRow();
        // Passing true submits the query, as the keyboard's search key would, instead of only
        // filling the field.
        find(SearchView.class).setQuery("Lebedeva", true);
        waitFor("the results", () -> rows().equals(Collections.singletonList("Anna Lebedeva")));
        click(row(0));
        // Waiting for the name as well as the StatsView ties the check to the opened profile
        // before the city is read.
        waitFor("her profile", () -> find(StatsView.class) != null && findText("Anna Lebedeva") != null);
        assertNotNull(findText("Saint Petersburg"));
    }

    @Test
    public void searchOptionsPickersFilterTheResults() throws Exception {
        openMyProfile();
        openFromDrawer(R.string.users_search_menu_title);
        waitForList(UserSearchFragment.class);
        click(find(UserSearchFragment.class).getToolbar().getRightView());
        waitFor("the options", () -> find(SearchOptionsFragment.class) != null);
        pick(R.string.country_title, CountryListScreen.class, "Russia");
        pick(R.string.city_title, CityListScreen.class, "Saint Petersburg");
        pick(R.string.sex_title, SexPickerDialog.class, string(R.string.sex_female));
        pick(R.string.age_from_title, AgePickerScreen.class, "20");
        // The label is built for Sex.Female, the sex picked just above, so its text matches what
        // the relation picker lists.
        pick(R.string.relation_short_title, RelationScreen.class,
                ProfileLabels.getRelationLabel(Relation.InRelationship, Sex.Female));
        // The options toolbar's right view applies them, and the wait needs both the options
        // screen gone and exactly one filtered row.
        click(find(SearchOptionsFragment.class).getToolbar().getRightView());
        waitFor("the filtered results", () -> find(SearchOptionsFragment.class) == null
                && rows().equals(Collections.singletonList("Anna Lebedeva")));
    }

    /** Taps an option row, picks the value in its picker and sees it in the row. */
    private void pick(int option, Class<? extends View> picker, String value) {
        clickText(string(option));
        waitForList(picker);
        clickRow(value);
        waitFor("the picker closed", () -> find(picker) == null);
        // The option row is read through the title's parent and must be the title, one space and
        // the value, for example the age-from title followed by " 20".
        assertEquals(string(option) + " " + value, text((View) findText(string(option)).getParent()));
    }

    /** The history keeps the 30 newest users, also when all were viewed within one second. */
    @Test
    public void historyKeepsTheThirtyNewest() {
        UsersHistoryManager history = UsersHistoryManager.getInstance();
        // Ids 1001 to 1031 are 31 users, one more than the 30 kept, so 1001 must go, and 1002
        // first with 1031 last shows getUserIds lists oldest first.
        for (int id = 1001; id <= 1031; id++) {
            history.addUser(id);
        }
        List<Integer> ids = history.getUserIds();
        assertEquals(30, ids.size());
        assertEquals(1002, (int) ids.get(0));
        assertEquals(1031, (int) ids.get(29));
    }

    @Test
    public void historyListsViewedUsersAndClears() throws Exception {
        openMyProfile();
        openStat(0);
        waitForList(FriendsScreen.class);
        clickRow("Maria Ivanova");
        waitFor("her profile", () -> find(StatsView.class) != null && text(find(StatsView.class)).startsWith("10 "));
        activity.onBackPressed();
        waitForList(FriendsScreen.class);
        activity.onBackPressed();
        waitFor("my profile", () -> find(FriendsScreen.class) == null);
        openFromDrawer(R.string.users_history_menu_title);
        waitForList(UsersHistoryScreen.class);
        UsersHistoryScreen history = find(UsersHistoryScreen.class);
        assertTrue(history.isRootOfRootStack());
        assertEquals(Collections.singletonList("Maria Ivanova"), rows());
        View clear = history.getToolbar().getRightView();
        waitFor("the history loaded", clear::isEnabled);

        click(clear);
        waitFor("the alert", () -> find(AlertDialogHelper.class) != null);
        assertNotNull(findText(string(R.string.clear_users_history_dialog_title)));
        clickText(string(android.R.string.cancel));
        waitFor("the alert closed", () -> find(AlertDialogHelper.class) == null);
        assertEquals(Collections.singletonList("Maria Ivanova"), rows());

        click(clear);
        clickText(string(android.R.string.ok));
        waitForText(string(R.string.users_history_empty_message));
        // The adapter count checks that the list itself was emptied, not only that the empty
        // message appeared.
        assertEquals(0, list().getAdapter().getItemCount());

        // Opened again from the drawer, the history lets the screen it replaces go.
        WeakReference<UsersHistoryScreen> replaced = new WeakReference<>(history);
        // The test drops its own strong references here, since while they lived the old screen
        // could never be collected and the wait below would never pass.
        history = null;
        clear = null;
        openFromDrawer(R.string.users_history_menu_title);
        waitFor("the replaced screen collected", () -> {
            // gc is requested on every poll, because a single call is not guaranteed to collect
            // the screen.
            System.gc();
            return replaced.get() == null;
        });
    }
}
