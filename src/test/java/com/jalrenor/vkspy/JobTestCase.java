/*
 * Adds lookups the job tests repeat: opening the signed-in profile, reaching its stats columns,
 * and reading or clicking rows of the topmost RecyclerView. A row is fetched by scrolling to its
 * position and idling until its holder exists, so lists longer than the screen can be read whole.
 * A row's text is gathered from its visible TextViews in tree order, each preceded by a space.
 * That is the form the tests compare against.
 */
package com.jalrenor.vkspy;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Helpers the job tests share: the signed-in user's profile, its stats columns, and the rows of
 * the topmost list read by scrolling to each.
 */
public abstract class JobTestCase extends AppTestCase {

    /** Signs in and waits until the profile has loaded its stats. */
    protected UserProfileScreen openMyProfile() throws Exception {
        signIn();
        // The stats view can exist before its data arrives; a clickable first column marks the
        // stats as loaded.
        waitFor("the stats", () -> find(StatsView.class) != null && stat(0).isClickable());
        return find(UserProfileScreen.class);
    }

    /** The click target of a stats column: 0 friends, 1 followers, 2 photos, 3 wall. */
    protected View stat(int column) {
        // Each column spans three children and its click target is the third: column 1 is child 5,
        // column 3 is child 11.
        return find(StatsView.class).getChildAt(column * 3 + 2);
    }

    /** Taps a stats column. */
    protected void openStat(int column) {
        click(stat(column));
    }

    /** The topmost list. */
    protected RecyclerView list() {
        return find(RecyclerView.class);
    }

    /** Waits until the topmost screen of the given class shows a list with rows. */
    protected void waitForList(Class<? extends View> screen) {
        // The isInside check rules out a list belonging to a screen beneath the requested one.
        waitFor("a list in " + screen.getSimpleName(), () -> find(screen) != null && list() != null
                && list().getAdapter() != null && list().getAdapter().getItemCount() > 0
                && isInside(list(), find(screen)));
    }

    private static boolean isInside(View view, View parent) {
        // Walks up the parents and stops at the first parent that is not a View, such as the
        // root's ViewParent.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) {
                return true;
            }
        }
        return false;
    }

    /** The row at the position, scrolled into view (a list being changed lays it out later). */
    protected View row(int position) {
        RecyclerView list = list();
        // Up to 20 scroll-and-idle rounds, since a list still changing may not have laid out the
        // row after one round.
        for (int i = 0; i < 20; i++) {
            list.scrollToPosition(position);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + position);
    }

    /**
     * Taps the last row of the topmost list, the one that loads the next page, before that page
     * arrives, and checks that no profile opens.
     */
    protected void tapLoadingRow() throws Exception {
        // The loading row is counted by the adapter, so it sits at the last position.
        int last = list().getAdapter().getItemCount() - 1;
        list().scrollToPosition(last);
        // stepUntil advances in small steps, so the row is tapped while the page is still loading.
        stepUntil("the loading row", () -> list().findViewHolderForAdapterPosition(last) != null);
        click(list().findViewHolderForAdapterPosition(last).itemView);
        assertNull(find(UserProfileScreen.class));
    }

    /** The shown texts of each row of the topmost list, joined with spaces. */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            rows.add(text(row(i)));
        }
        return rows;
    }

    protected void clickRow(String text) {
        // Clicks the first row, in adapter order, whose text contains the given text; fails if
        // none does.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = row(i);
            if (text(row).contains(text)) {
                click(row);
                return;
            }
        }
        fail("no row with " + text);
    }

    protected static String text(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        // trim drops the space put before the first text.
        return text.toString().trim();
    }

    private static void collectText(View view, StringBuilder text) {
        // Invisible or gone views are skipped along with all their children, so hidden text never
        // counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, which avoids double spaces in the joined text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
