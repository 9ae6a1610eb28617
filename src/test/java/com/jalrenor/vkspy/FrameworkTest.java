/*
 * Exercises the navigation, selection and view helpers, both through the running app and one
 * widget at a time. The first tests sign in with openMyProfile, then push, pop and open overlays
 * by clicks, taps and back presses. They check each screen's arrival or departure with find. For
 * animated transitions they first catch a frame mid-slide with stepUntil, then wait for the end.
 * The last three tests build single widgets by hand, lay them out at fixed sizes and check
 * selection state, drawing without a size, and child positions. Taps are raw down/up pairs sent to
 * the activity, so the hit-testing of overlays is part of what gets checked.
 */
package com.jalrenor.vkspy;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.navigation.ItemStripView;
import com.jalrenor.navigation.Navigator;
import com.jalrenor.navigation.ProgressDialog;
import com.jalrenor.navigation.StripItem;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.LinearSelectionList;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.selection.SelectionList.SelectionItem;
import com.jalrenor.view.RoundedImageView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The UI framework (navigation, selection, utils) as the screens join it: the profile's Navigator,
 * pushes and pops, dialogs, the drawer, the progress dialog; then the rules it rests on.
 * The friends list, photo grid and clear-history alert are checked in their jobs' tests.
 */
public class FrameworkTest extends JobTestCase {

    /** Whether the shown view of that type is on its way, shifted right by part of its width. */
    private boolean slides(Class<? extends View> type) {
        View view = find(type);
        // Strictly between 0 and the width: 0 is the resting place and a full width is off screen,
        // so only a frame in progress passes.
        return view != null && view.getTranslationX() > 0 && view.getTranslationX() < view.getWidth();
    }

    private void tap(float x, float y) {
        // Both events share the down time and the up follows 20 ms later, so the pair reads as a
        // quick tap.
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Dispatched through the activity, so whatever view is topmost at that point receives the
        // touch.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the tap queued, such as a close, before the caller checks.
        idle();
    }

    @Test
    public void profileNavigatorPushesAndPopsWithAnimation() throws Exception {
        UserProfileScreen profile = openMyProfile();
        Navigator navigator = profile.getNavigationController();
        assertTrue(profile.isRootOfRootStack());
        // The profile alone is on the navigator's stack before the push.
        assertEquals(1, navigator.getControllers().size());
        // stat(0) is the friends column; performClick returns true only when a click listener is
        // set.
        assertTrue(stat(0).performClick());
        // Catches the new screen partly shifted, showing the push is animated rather than instant.
        stepUntil("the pushed screen sliding in", () -> slides(FriendsScreen.class));
        // The profile leaves the view tree once the push completes.
        waitFor("the push", () -> find(UserProfileScreen.class) == null);
        // The pushed screen joins the same navigator instead of getting one of its own.
        assertSame(navigator, find(FriendsScreen.class).getNavigationController());
        assertEquals(2, navigator.getControllers().size());

        activity.onBackPressed();
        // On a pop the leaving FriendsScreen is the one that slides.
        stepUntil("the popped screen sliding out", () -> slides(FriendsScreen.class));
        waitFor("the pop", () -> find(FriendsScreen.class) == null);
        // The same instance comes back, not a new profile.
        assertSame(profile, find(UserProfileScreen.class));
        assertEquals(1, navigator.getControllers().size());
        // Back with more than one screen pops instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void popResumesTheScreenShownAgainNotTheOneLeaving() throws Exception {
        Navigator navigator = openMyProfile().getNavigationController();
        // onResume counts per screen: index 0 is the first pushed, 1 the second.
        int[] resumed = new int[2];
        ToolbarScreen[] screens = new ToolbarScreen[2];
        for (int i = 0; i < 2; i++) {
            // A copy of i that the anonymous class and the lambda can capture as effectively
            // final.
            int n = i;
            screens[n] = new ToolbarScreen() {
                @Override
                protected void onResume() {
                    resumed[n]++;
                }
            };
            navigator.push(screens[n], false, null);
            // Each push waits for its screen to show, so the second push starts only after the
            // first is in place.
            waitFor("the pushed screen", () -> screens[n].isShown());
        }
        activity.onBackPressed();
        waitFor("the pop", () -> !screens[1].isShown());
        // Pushing adds no resumes here; the pop resumes only the screen beneath, so the counts end
        // at one and zero.
        assertArrayEquals(new int[] {1, 0}, resumed);
    }

    @Test
    public void dialogOverTheProfileClosesOnATapOutside() throws Exception {
        UserProfileScreen profile = openMyProfile();
        clickText(string(R.string.friends_analysis));
        waitFor("the options dialog", () -> find(OptionDialog.class) != null);
        assertNotNull(findText(string(R.string.by_mutual_friends)));
        assertTrue("the profile stays beneath", profile.isShown());
        // A point at a twentieth of the width and half the height, taken as outside the dialog.
        tap(root().getWidth() / 20f, root().getHeight() / 2f);
        waitFor("the dialog closed", () -> find(OptionDialog.class) == null);
        assertSame(profile, find(UserProfileScreen.class));
    }

    @Test
    public void drawerSlidesInAndClosesOnATapBesideIt() throws Exception {
        UserProfileScreen profile = openMyProfile();
        click(profile.getToolbar().getLeftView());
        MainMenu menu = find(MainMenu.class);
        // A negative left edge: the menu starts off screen to the left and slides in to 0.
        assertTrue("starts aside", menu.getLeft() < 0);
        waitFor("the drawer slid in", () -> menu.getLeft() == 0);
        // Two pixels from the right edge, beside the drawer rather than on it.
        tap(root().getWidth() - 2, root().getHeight() / 2f);
        waitFor("the drawer closed", () -> find(MainMenu.class) == null);
        assertTrue(profile.isShown());
    }

    @Test
    public void hiddenValuesProgressDialogShowsAndCloses() throws Exception {
        openMyProfile();
        clickText(string(R.string.friends_analysis));
        clickText(string(R.string.by_criteria));
        // The path runs through the analysis options, the criteria list, the Age group, then the
        // reveal row.
        clickText(FriendsGroupsScreen.getGroupTitle(FriendsGroupsScreen.GroupingType.Age));
        clickText(string(R.string.hidden_info_analysis));
        waitFor("the progress dialog", () -> find(ProgressDialog.class) != null);
        // The dialog must appear and then close by itself, leaving the groups screen in place.
        waitFor("the progress dialog closed", () -> find(ProgressDialog.class) == null);
        assertNotNull(find(FriendsGroupsScreen.class));
    }

    @Test
    public void toolbarScreenOpenedWithNavigateToGetsItsOwnNavigator() throws Exception {
        UserProfileScreen profile = openMyProfile();
        clickText(string(R.string.balance));
        // Opening the coin shop takes the profile out of view.
        waitFor("the coin shop", () -> find(CoinShopScreen.class) != null && find(UserProfileScreen.class) == null);
        CoinShopScreen shop = find(CoinShopScreen.class);
        Navigator navigator = shop.getNavigationController();
        assertNotSame(profile.getNavigationController(), navigator);
        // The shop's navigator is the last controller of the presenter stack, that is, on top of
        // the one holding the profile.
        assertSame(navigator, navigator.getPresenterStackView().getControllers().getLast());
        // The toolbar's left button closes the shop's navigator and shows the same profile
        // instance again.
        click(shop.getToolbar().getLeftView());
        waitFor("back on the profile", () -> find(CoinShopScreen.class) == null
                && find(UserProfileScreen.class) == profile);
    }

    @Test
    public void selectMovesASingleSelectionOnBoundRows() {
        LinearSelectionList<SelectionItem> list = new LinearSelectionList<>(activity);
        // Single selection: selecting one row clears the previous one.
        list.setSelectionMode(SelectionList.SelectionMode.SingleSelection);
        list.setListener(new LinearSelectionList.ItemHeightListener<SelectionItem>() {
            // Five rows of 40 px fit in the 400 px height, so every row is laid out and getItem
            // returns a bound row.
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
        // Only index 3 is left selected.
        assertEquals(Collections.singletonList(3), list.getSelectedIndices());
        // a selected row moved keeps its selection
        list.moveItem(3, 0, false);
        // Moving row 3 to position 0 carries its selection to index 0.
        assertEquals(Collections.singletonList(0), list.getSelectedIndices());
    }

    @Test
    public void roundedImageDrawsBeforeItHasASize() {
        RoundedImageView avatar = new RoundedImageView(activity);
        avatar.setMode(RoundedImageView.CornerMode.Oval);
        // A canvas with no bitmap and a view never measured: the test passes if draw throws
        // nothing.
        avatar.draw(new Canvas());
    }

    @Test
    public void itemStripPlacesItemsInItsOwnCoordinates() {
        ItemStripView strip = new ItemStripView(activity);
        strip.setItems(Arrays.asList(new StripItem(R.drawable.back, null), new StripItem(R.drawable.back, null)));
        // Exactly 300 wide, with the height left to the strip.
        strip.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laid out at left 100, so children placed in parent coordinates would be off by 100.
        strip.layout(100, 0, 400, strip.getMeasuredHeight());
        View first = strip.getChildAt(0);
        // The spare width is split into three equal gaps: before, between and after the two items.
        // With items 60 wide, (300 − 120) / 3 = 60, so the first starts at 60 and the second at
        // 2·60 + 60 = 180.
        int margin = (300 - 2 * first.getWidth()) / 3;
        assertEquals(margin, first.getLeft());
        assertEquals(2 * margin + first.getWidth(), strip.getChildAt(1).getLeft());
    }
}
