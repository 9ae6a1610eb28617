/*
 * Lets the user pick a city within one country, searching the server as the query changes.
 * onFirstLayout builds the toolbar spinner, the search field and the list. Entering the screen and
 * each query change call reloadCities, which cancels any request still running, clears the list
 * and asks SdkManager for cities matching countryId and query. Results fill the shared cities list
 * that the adapter reads, the current cityId is preselected, and a pick goes to the listener.
 */
package com.jalrenor.vkspy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.ProgressView;
import com.jalrenor.selection.SingleChoiceView;
import com.jalrenor.selection.SingleChoiceView.ChoiceListener;
import com.jalrenor.utils.CancelToken;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.CityInfo;
import com.jalrenor.vkspy.core.vksdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

public class CityListScreen extends ToolbarScreen {
    /**
     * Receives null as the city when the user picks the "no city" entry.
     */
    public interface CityPickListener {
        void onCityPicked(CityListScreen screen, CityInfo city);
    }

    private final int countryId;
    private final int cityId;

    private SearchView searchView;
    private ProgressView progressView;
    private SingleChoiceView cityList;

    /**
     * Backing list for cityAdapter; cleared on each reload and filled only by showCities, so its
     * indices match the list rows.
     */
    private final ArrayList<CityInfo> cities;

    private final ChoiceListener cityAdapter;
    private final CityPickListener pickListener;
    /**
     * Token of the request in flight, or null when none is running.
     */
    private CancelToken loadTask;

    private String query = "";

    public CityListScreen(int countryId, int cityId, CityPickListener pickListener) {
        this.countryId = countryId;
        this.cityId = cityId;
        this.pickListener = pickListener;
        this.cities = new ArrayList<>();

        final int rowHeight = AppSettings.getInstance().getRowHeight();
        this.cityAdapter = new ChoiceListener() {
            @Override
            public int getItemHeight(SingleChoiceView view) {
                return rowHeight;
            }

            @Override
            public String getItemText(SingleChoiceView view, int position) {
                CityInfo city = cities.get(position);
                return city == null ? ResourceHelper.getString(R.string.no_city) : city.getTitle();
            }

            @Override
            public int getItemCount(SingleChoiceView view) {
                return cities.size();
            }

            @Override
            public void onItemSelected(SingleChoiceView view, int position) {
                CityInfo city = cities.get(position);
                if (pickListener != null) {
                    pickListener.onCityPicked(CityListScreen.this, city);
                }
            }
        };
    }

    /**
     * Appends the loaded cities, skipping nulls, and preselects the one whose id equals cityId.
     * Example: with an empty query and results [A, B] where B matches, the list becomes [null, A,
     * B] and index 2 is selected. A null or empty result leaves the list empty, with no "no city"
     * row.
     */
    private void showCities(List<CityInfo> cities) {
        int selectedIndex = -1;
        if (cities != null) {
            for (CityInfo city : cities) {
                if (city != null) {
                    // Without a query the list starts with a null entry meaning "no city"
                    if (this.cities.isEmpty() && query.isEmpty()) {
                        this.cities.add(null);
                    }

                    if (city.getCityId() == this.cityId) {
                        selectedIndex = this.cities.size();
                    }

                    this.cities.add(city);
                }
            }
        }

        // The adapter is attached only after the list is filled, so the view reads the final count
        // and texts.
        cityList.setListener(cityAdapter);

        if (selectedIndex != -1) {
            cityList.select(selectedIndex, false);
        }
    }

    /**
     * Needs onFirstLayout to have run, since it uses cityList and progressView.
     */
    private void reloadCities() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        cities.clear();
        // The list stays detached from the emptied data until showCities attaches the adapter
        // again.
        cityList.setListener(null);

        setProgressHidden(false);

        loadTask = new CancelToken();

        // The callback checks this local copy, not the field, so a reply to an older request finds
        // its own cancelled token and is dropped even after a newer request has replaced loadTask.
        final CancelToken task = loadTask;

        SdkManager.loadCities(countryId, query, new SdkManager.LoadCitiesListener() {
            @Override
            public void onLoadCities(List<CityInfo> cities, boolean error) {
                // The error flag is not read; a failed load shows whatever the reply holds, which
                // may be nothing.
                if (!task.isCancelled()) {
                    loadTask = null;

                    setProgressHidden(true);
                    showCities(cities);
                }
            }
        });
    }

    private void setProgressHidden(boolean hidden) {
        this.progressView.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(R.string.cities_title);

        this.progressView = new ProgressView(getContext());
        this.progressView.setColor(AppSettings.getInstance().getAccentColor());

        RelativeLayout progressContainer = new RelativeLayout(getContext());
        int progressSize = DisplayUtils.dpToPx(24);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(progressSize, progressSize);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressContainer.addView(progressView, progressParams);

        addRightView(progressContainer, true);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        this.searchView = new SearchView(getContext());
        this.searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateSystemUi();
                }
            }
        });
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;
                // Each change of the query text starts a new server search and cancels the
                // previous one.
                reloadCities();
                return false;
            }
        });

        this.cityList = new SingleChoiceView(getContext());
        this.cityList.setEmptyMessage(R.string.search_empty_message);

        layout.addView(searchView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(cityList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        setView(layout);
    }

    @Override
    protected void onEnterComplete() {
        super.onEnterComplete();

        // The first load starts only once the enter transition has finished.
        reloadCities();
    }
}
