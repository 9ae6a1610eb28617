package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.DividerView;
import com.jalrenor.ui.AppLabelView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

/**
 * Lists the profile fields that the profile page does not show, one titled row each. Fields the
 * user left empty or hid get no row. Opening it is paid: the charge approved before the push is
 * committed once the rows are built.
 */
public class PersonalInfoScreen extends ToolbarScreen {

    private static final int[] MONTHS = {
            R.string.january, R.string.february, R.string.march, R.string.april, R.string.may,
            R.string.june, R.string.july, R.string.august, R.string.september, R.string.october,
            R.string.november, R.string.december
    };

    private final UserInfo userInfo;

    private LinearLayout rowsLayout;

    public PersonalInfoScreen(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Day or month 0 means no date. A year of 0 (hidden by the user) is left out: "5 March".
     */
    private static String formatDate(int day, int month, int year) {
        if (day == 0 || month == 0) {
            return null;
        }
        String date = day + " " + ResourceHelper.getString(MONTHS[month - 1]);
        return year == 0 ? date : date + " " + year;
    }

    private void addRow(int titleId, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        Context context = getContext();
        int padding = AppSettings.getInstance().getPadding();

        ContainerFrame row = new ContainerFrame(context);
        row.setBackgroundColor(Color.WHITE);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);
        row.addView(column);

        AppLabelView titleView = new AppLabelView(context);
        titleView.setText(titleId);
        column.addView(titleView);

        AppTextView valueView = new AppTextView(context);
        valueView.setText(value);
        // No line limit, so a long value wraps and makes its row taller.
        valueView.setMaxLines(Integer.MAX_VALUE);
        column.addView(valueView);

        // Added after the column, so the divider is drawn on top of it; one line high along the
        // bottom edge, so the row is as high as its column.
        row.addView(new DividerView(context, DividerView.DividerStyle.None, DividerView.DividerStyle.Partial),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(1.0f), Gravity.BOTTOM));

        rowsLayout.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(R.string.personal_information);
        setBackgroundColor(AppSettings.getInstance().getBackgroundColor());

        ScrollView scrollView = new ScrollView(getContext());
        setView(scrollView);

        rowsLayout = new LinearLayout(getContext());
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rowsLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        UserInfo u = userInfo;
        addRow(R.string.info_status, u.getStatus());
        addRow(R.string.birth_date, formatDate(u.getBirthDay(), u.getBirthMonth(), u.getBirthYear()));
        addRow(R.string.country_title, u.getCountry());
        addRow(R.string.info_interests, u.getInterests());
        addRow(R.string.info_books, u.getBooks());
        addRow(R.string.info_tv, u.getTv());
        addRow(R.string.info_movies, u.getMovies());
        addRow(R.string.info_music, u.getMusic());
        addRow(R.string.info_games, u.getGames());
        addRow(R.string.info_quotes, u.getQuotes());
        addRow(R.string.info_activities, u.getActivities());
        addRow(R.string.info_about, u.getAbout());
        addRow(R.string.info_mobile_phone, u.getMobilePhone());
        addRow(R.string.info_home_phone, u.getHomePhone());
        // ProfileLabels gives null for None, so an unset value gets no row.
        addRow(R.string.political, ProfileLabels.getPoliticalLabel(u.getPolitical()));
        addRow(R.string.religion, u.getReligion());
        addRow(R.string.life_main, ProfileLabels.getLifeMainLabel(u.getLifeMain()));
        addRow(R.string.people_main, ProfileLabels.getPeopleMainLabel(u.getPeopleMain()));
        addRow(R.string.smoking, ProfileLabels.getAlcoholSmokingLabel(u.getSmoking()));
        addRow(R.string.alcohol, ProfileLabels.getAlcoholSmokingLabel(u.getAlcohol()));
        addRow(R.string.info_registration_date, formatDate(u.getRegistrationDay(),
                u.getRegistrationMonth(), u.getRegistrationYear()));
        addRow(R.string.info_screen_name, u.getScreenName());

        PrivacyHelper.commitCharge();
    }
}
