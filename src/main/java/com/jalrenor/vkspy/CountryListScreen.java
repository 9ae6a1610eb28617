/*
 * Lets the user pick a country from lists loaded once the screen has entered, then filtered
 * locally by the search query. The container first shows a spinner, then either an error message
 * or a fresh SingleChoiceView built by showCountries. Without a query the full list is shown
 * behind a leading "no country" entry; a typed query filters a separate search list by title.
 * filterCountries rebuilds the shared countries list that the adapter reads and preselects
 * countryId.
 */
package com.jalrenor.vkspy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.MessageView;
import com.jalrenor.selection.SingleChoiceView;
import com.jalrenor.selection.SingleChoiceView.ChoiceListener;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.CountryInfo;
import com.jalrenor.vkspy.core.vksdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

public class CountryListScreen extends ToolbarScreen {
    public interface CountryPickListener {
        /**
         * Receives null when the "no country" entry is picked.
         */
        void onCountryPicked(CountryListScreen screen, CountryInfo country);
    }

    private final int countryId;

    private SearchView searchView;
    private ContainerFrame container;
    private SingleChoiceView countryList;

    /**
     * What the list shows; rebuilt by filterCountries, so adapter positions index into it.
     */
    private ArrayList<CountryInfo> countries;
    private ArrayList<CountryInfo> allCountries;
    /**
     * The pool that non-empty queries filter; the full list is used only when there is no query.
     */
    private ArrayList<CountryInfo> searchResults;

    private final ChoiceListener adapter;
    private final CountryPickListener pickListener;

    private String query = "";

    public CountryListScreen(int countryId, CountryPickListener pickListener) {
        this.countryId = countryId;
        this.pickListener = pickListener;

        final int rowHeight = AppSettings.getInstance().getRowHeight();
        this.adapter = new ChoiceListener() {
            @Override
            public int getItemHeight(SingleChoiceView view) {
                return rowHeight;
            }

            @Override
            public String getItemText(SingleChoiceView view, int position) {
                CountryInfo country = countries.get(position);
                return country == null ? ResourceHelper.getString(R.string.no_country) : country.getTitle();
            }

            @Override
            public int getItemCount(SingleChoiceView view) {
                return countries.size();
            }

            @Override
            public void onItemSelected(SingleChoiceView view, int position) {
                CountryInfo country = countries.get(position);
                if (pickListener != null) {
                    pickListener.onCountryPicked(CountryListScreen.this, country);
                }
            }
        };
    }

    /**
     * Copies both lists without null entries, replaces the container content with a new list view,
     * and applies the current query, so text typed while loading already takes effect.
     */
    private void showCountries(List<CountryInfo> allCountries, List<CountryInfo> searchResults) {
        container.removeAllViews();

        this.countries = new ArrayList<>();

        this.allCountries = new ArrayList<>();
        if (allCountries != null) {
            for (CountryInfo country : allCountries) {
                if (country != null) {
                    this.allCountries.add(country);
                }
            }
        }

        this.searchResults = new ArrayList<>();
        if (searchResults != null) {
            for (CountryInfo country : searchResults) {
                if (country != null) {
                    this.searchResults.add(country);
                }
            }
        }

        this.countryList = new SingleChoiceView(getContext());
        this.countryList.setEmptyMessage(R.string.search_empty_message);
        this.container.addView(this.countryList);

        filterCountries();
    }

    private void showLoading() {
        container.removeAllViews();

        CircleDotView progress = new CircleDotView(getContext());
        container.addView(progress);
    }

    private void showError() {
        container.removeAllViews();

        MessageView errorView = new MessageView(getContext());
        errorView.setMessage(ResourceHelper.getString(R.string.countries_loading_error));
        container.addView(errorView);
    }

    private void filterCountries() {
        // Before the data arrives countryList is null, so typing during loading only stores the
        // query.
        if (this.countryList == null) {
            return;
        }

        this.countries.clear();

        if (query.isEmpty()) {
            // A leading null entry stands for "no country"
            this.countries.add(null);
            this.countries.addAll(this.allCountries);
        } else {
            this.countries = new ArrayList<>();

            // Case-insensitive substring match using the default locale: the query "an" matches
            // any title containing "an" or "An".
            String lowerCaseQuery = query.toLowerCase();
            for (CountryInfo country : this.searchResults) {
                if (country.getTitle().toLowerCase().contains(lowerCaseQuery)) {
                    this.countries.add(country);
                }
            }
        }

        // Counts entries until one matches countryId; the null entry is skipped but still counted.
        // Example: [null, A, B] with B matching gives 2. If nothing matches, the index ends at the
        // list size and no row is selected.
        int selectedIndex = 0;
        for (CountryInfo country : this.countries) {
            if (country != null && country.getCountryId() == this.countryId) {
                break;
            }

            selectedIndex++;
        }

        // Set only once countries holds its final contents, so the view reads the new count and
        // titles.
        this.countryList.setListener(this.adapter);

        if (selectedIndex < this.countries.size()) {
            this.countryList.select(selectedIndex, false);
        }
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(R.string.countries_title);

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
                filterCountries();
                return false;
            }
        });

        this.container = new ContainerFrame(getContext());

        layout.addView(searchView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        setView(layout);

        // The spinner stays until the load started in onEnterComplete answers.
        showLoading();
    }

    @Override
    protected void onEnterComplete() {
        super.onEnterComplete();

        SdkManager.loadCountries(new SdkManager.LoadCountriesListener() {
            @Override
            public void onLoadCountries(List<CountryInfo> allCountries, List<CountryInfo> searchResults, boolean error) {
                if (error) {
                    showError();
                } else {
                    // Null lists in a successful reply end up as empty lists.
                    showCountries(allCountries, searchResults);
                }
            }
        });
    }
}
