package com.jalrenor.vkspy;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrenor.navigation.AlertDialogHelper;
import com.jalrenor.navigation.ItemStripView;
import com.jalrenor.navigation.Navigator;
import com.jalrenor.navigation.ProgressDialog;
import com.jalrenor.navigation.StripItem;
import com.jalrenor.selection.GridLayoutView;
import com.jalrenor.selection.LinearSelectionList;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.selection.SelectionList.SelectionItem;
import com.jalrenor.utils.DisplayUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI framework (navigation, selection, utils) as the screens join it: the profile's Navigator,
 * pushes and pops, dialogs, the drawer, lists and grids; then the rules its mends rest on.
 */
public class FrameworkTest extends AppTestCase {

    /** The hidden-values run charges coins: each test starts at the default balance. */
    @Before
    public void freshBalance() throws Exception {
        resetSingleton(CurrencyManager.class);
    }

    /** Signs in and waits until the profile's counters have loaded. */
    private UserProfileScreen profile() throws Exception {
        signIn();
        waitFor("the counters", () -> find(StatsView.class) != null && column(0).isClickable());
        return find(UserProfileScreen.class);
    }

    /** The click target of a profile counter: friends 0, followers 1, photos 2, wall 3. */
    private View column(int index) {
        return find(StatsView.class).getChildAt(3 * index + 2);
    }

    /**
     * Runs the main looper a task at a time (an idle() runs a whole animation) until the shown
     * view of that type is seen on its way, shifted right by part of its width.
     */
    private boolean slides(Class<? extends View> type) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            View view = find(type);
            if (view != null && view.getTranslationX() > 0 && view.getTranslationX() < view.getWidth()) {
                return true;
            }
        }
        return false;
    }

    private void tap(float x, float y) {
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void profileNavigatorPushesAndPopsWithAnimation() throws Exception {
        UserProfileScreen profile = profile();
        Navigator navigator = profile.getNavigationController();
        assertTrue(profile.isRootOfRootStack());
        assertEquals(1, navigator.getControllers().size());
        assertTrue(column(0).performClick());
        assertTrue("the pushed screen slides in", slides(FriendsScreen.class));
        waitFor("the push", () -> find(UserProfileScreen.class) == null);
        assertSame(navigator, find(FriendsScreen.class).getNavigationController());
        assertEquals(2, navigator.getControllers().size());

        activity.onBackPressed();
        assertTrue("the popped screen slides out", slides(FriendsScreen.class));
        waitFor("the pop", () -> find(FriendsScreen.class) == null);
        assertSame(profile, find(UserProfileScreen.class));
        assertEquals(1, navigator.getControllers().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void friendsListBindsSortedRowsAndOpensTheSelectedOne() throws Exception {
        profile();
        click(column(0));
        waitFor("the friends list", () -> find(LinearSelectionList.class) != null
                && find(LinearSelectionList.class).getItem(1) != null);
        LinearSelectionList<?> list = find(LinearSelectionList.class);
        assertTrue(text(list.getItem(0)).contains("Boris Egorov"));
        assertTrue(text(list.getItem(1)).contains("Tatiana Fedorova"));

        click(list.getItem(1));
        waitFor("the friend's profile", () -> find(UserProfileScreen.class) != null
                && find(FriendsScreen.class) == null);
        UserProfileScreen friend = find(UserProfileScreen.class);
        waitForText("Tatiana Fedorova");
        assertFalse(friend.isRootOfRootStack());
        click(friend.getToolbar().getLeftView());
        waitFor("back on the list", () -> find(FriendsScreen.class) != null
                && find(UserProfileScreen.class) == null);
    }

    @Test
    public void photoGridBindsSquareCellsAndOpensTheViewer() throws Exception {
        profile();
        click(column(2));
        waitFor("the photo grid", () -> find(GridLayoutView.class) != null
                && find(GridLayoutView.class).getItem(3) != null);
        GridLayoutView<?> grid = find(GridLayoutView.class);
        View first = (View) grid.getItem(0).getParent();
        View third = (View) grid.getItem(2).getParent();
        View fourth = (View) grid.getItem(3).getParent();
        int spacing = DisplayUtils.dpToPx(4);
        assertEquals(first.getWidth(), first.getHeight());
        assertEquals(spacing, first.getLeft());
        assertEquals("three columns", first.getTop(), third.getTop());
        assertTrue(third.getLeft() >= first.getRight() + 2 * spacing + first.getWidth());
        assertEquals(first.getLeft(), fourth.getLeft());
        assertEquals(first.getBottom() + spacing, fourth.getTop());

        click(grid.getItem(1));
        waitFor("the viewer", () -> find(PhotoViewer.class) != null && find(PhotosPage.class) == null);
        activity.onBackPressed();
        waitFor("back on the grid", () -> find(PhotoViewer.class) == null && find(PhotosPage.class) != null);
    }

    @Test
    public void dialogOverTheProfileClosesOnATapOutside() throws Exception {
        UserProfileScreen profile = profile();
        clickText(string(R.string.friends_analysis));
        waitFor("the options dialog", () -> find(OptionDialog.class) != null);
        assertNotNull(findText(string(R.string.by_mutual_friends)));
        assertTrue("the profile stays beneath", profile.isShown());
        tap(root().getWidth() / 20f, root().getHeight() / 2f);
        waitFor("the dialog closed", () -> find(OptionDialog.class) == null);
        assertSame(profile, find(UserProfileScreen.class));
    }

    @Test
    public void drawerSlidesInAndClosesOnATapBesideIt() throws Exception {
        UserProfileScreen profile = profile();
        click(profile.getToolbar().getLeftView());
        MainMenu menu = find(MainMenu.class);
        assertTrue("starts aside", menu.getLeft() < 0);
        waitFor("the drawer slid in", () -> menu.getLeft() == 0);
        tap(root().getWidth() - 2, root().getHeight() / 2f);
        waitFor("the drawer closed", () -> find(MainMenu.class) == null);
        assertTrue(profile.isShown());
    }

    @Test
    public void clearHistoryAlertClosesOnEitherButton() throws Exception {
        UserProfileScreen profile = profile();
        UsersHistoryManager.getInstance().addUser(101);
        click(profile.getToolbar().getLeftView());
        clickText(string(R.string.users_history_menu_title));
        waitFor("the history", () -> find(UsersHistoryScreen.class) != null && find(MainMenu.class) == null);
        UsersHistoryScreen history = find(UsersHistoryScreen.class);
        assertTrue(history.isRootOfRootStack());
        View clear = history.getToolbar().getRightView();
        waitFor("the history loaded", clear::isEnabled);

        click(clear);
        waitFor("the alert", () -> find(AlertDialogHelper.class) != null);
        assertNotNull(findText(string(R.string.clear_users_history_dialog_title)));
        clickText(string(android.R.string.cancel));
        waitFor("the alert closed", () -> find(AlertDialogHelper.class) == null);
        assertNotNull(findText("Maria Ivanova"));

        click(clear);
        clickText(string(android.R.string.ok));
        waitFor("the history cleared", () -> find(AlertDialogHelper.class) == null
                && findText(string(R.string.users_history_empty_message)) != null);
    }

    @Test
    public void hiddenValuesProgressDialogShowsAndCloses() throws Exception {
        profile();
        clickText(string(R.string.friends_analysis));
        clickText(string(R.string.by_criteria));
        clickText(FriendsGroupsScreen.getGroupTitle(FriendsGroupsScreen.GroupingType.Age));
        clickText(string(R.string.hidden_info_analysis));
        waitFor("the progress dialog", () -> find(ProgressDialog.class) != null);
        waitFor("the progress dialog closed", () -> find(ProgressDialog.class) == null);
        assertNotNull(find(FriendsGroupsScreen.class));
    }

    @Test
    public void toolbarScreenOpenedWithNavigateToGetsItsOwnNavigator() throws Exception {
        UserProfileScreen profile = profile();
        clickText(string(R.string.balance));
        waitFor("the coin shop", () -> find(CoinShopScreen.class) != null && find(UserProfileScreen.class) == null);
        CoinShopScreen shop = find(CoinShopScreen.class);
        Navigator navigator = shop.getNavigationController();
        assertNotSame(profile.getNavigationController(), navigator);
        assertSame(navigator, navigator.getPresenterStackView().getControllers().getLast());
        click(shop.getToolbar().getLeftView());
        waitFor("back on the profile", () -> find(CoinShopScreen.class) == null
                && find(UserProfileScreen.class) == profile);
    }

    @Test
    public void selectMovesASingleSelectionOnBoundRows() {
        LinearSelectionList<SelectionItem> list = new LinearSelectionList<>(activity);
        list.setSelectionMode(SelectionList.SelectionMode.SingleSelection);
        list.setListener(new LinearSelectionList.ItemHeightListener<SelectionItem>() {
            public int getItemHeight(SelectionList<SelectionItem> l) { return 40; }
            public SelectionItem createItem(SelectionList<SelectionItem> l) { return new SelectionItem(activity); }
            public void bindItem(SelectionList<SelectionItem> l, SelectionItem item, int index) { }
            public int getItemCount(SelectionList<SelectionItem> l) { return 5; }
            public void onItemSelected(SelectionList<SelectionItem> l, SelectionItem item, int index) { }
            public void onItemDeselected(SelectionList<SelectionItem> l, SelectionItem item, int index) { }
        });
        activity.addContentView(list, new ViewGroup.LayoutParams(300, 400));
        idle();
        list.select(1, false);
        assertTrue(list.getItem(1).getSelected());
        list.select(3, false);
        assertFalse(list.getItem(1).getSelected());
        assertTrue(list.getItem(3).getSelected());
        assertEquals(Collections.singletonList(3), list.getSelectedIndices());
    }

    @Test
    public void itemStripPlacesItemsInItsOwnCoordinates() {
        ItemStripView strip = new ItemStripView(activity);
        strip.setItems(Arrays.asList(new StripItem(R.drawable.back, null), new StripItem(R.drawable.back, null)));
        strip.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        strip.layout(100, 0, 400, strip.getMeasuredHeight());
        View first = strip.getChildAt(0);
        int margin = (300 - 2 * first.getWidth()) / 3;
        assertEquals(margin, first.getLeft());
        assertEquals(2 * margin + first.getWidth(), strip.getChildAt(1).getLeft());
    }
}
