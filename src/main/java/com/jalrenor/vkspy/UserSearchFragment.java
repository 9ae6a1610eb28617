/*
 * Searches users page by page and shows them in a selection list, with one trailing loading row
 * while more pages may remain. resetSearch cancels any request in flight, clears the state and
 * asks for the first page. loadNextPage fetches 100 users at a time with the current query,
 * options and offset. Binding the trailing row starts the next request if none is running, so
 * scrolling to the end pulls in pages on demand. Submitting a query, changing the options and
 * finishing the enter transition all reset the search, and tapping a user opens their profile.
 */
package com.jalrenor.vkspy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.jalrenor.navigation.Controller;
import com.jalrenor.navigation.DialogPresenter;
import com.jalrenor.navigation.Navigator;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.LinearSelectionList;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.CancelToken;
import com.jalrenor.vkspy.core.vksdk.SdkManager;
import com.jalrenor.vkspy.core.vksdk.UserInfo;
import com.jalrenor.vkspy.core.vksdk.UserSearchOptions;

import java.util.ArrayList;
import java.util.List;

public class UserSearchFragment extends ToolbarScreen {

  /**
   * Replaced by the edited options from SearchOptionsFragment only when they differ, and each
   * replacement restarts the search.
   */
  private UserSearchOptions searchOptions = new UserSearchOptions();
  private SearchView searchView;
  private LinearSelectionList<UserListItemView> resultList;
  private String query = "";
  /**
   * Non-null while a page request is running. It both stops overlapping requests and lets
   * resetSearch cancel the current one.
   */
  private CancelToken activeRequest;
  private boolean endReached;
  /**
   * Grows by 100 for each page received, matching the page size passed to searchUser.
   */
  private int offset;
  private ArrayList<UserInfo> users = new ArrayList<>();

  private void openUserProfile(int position) {
    UserInfo user = users.get(position);
    navigateTo(new UserProfileScreen(user));
  }

  private final LinearSelectionList.ItemHeightListener<UserListItemView> resultAdapter = new LinearSelectionList.ItemHeightListener<UserListItemView>() {

    private final int itemHeight;
    {
      AppSettings settings = AppSettings.getInstance();
      itemHeight = settings.getItemHeight();
    }

    @Override
    public int getItemCount(SelectionList sender) {
      // one extra row at the end loads the next page while more results remain
      return users.size() + (endReached ? 0 : 1);
    }

    @Override
    public UserListItemView createItem(SelectionList<UserListItemView> sender) {
      return new UserListItemView(getContext());
    }

    @Override
    public int getItemHeight(SelectionList sender) {
      return itemHeight;
    }

    @Override
    public void bindItem(SelectionList<UserListItemView> sender, UserListItemView view, int position) {
      // The position equal to users.size() is the trailing row. It is bound with null, and binding
      // it is what starts the next page load.
      if (position == users.size()) {
        view.set(null);
        loadNextPageIfIdle();
      } else {
        UserInfo user = users.get(position);
        view.set(user);
      }
    }

    @Override
    public void onItemSelected(SelectionList<UserListItemView> sender, UserListItemView view, int position) {
      // The trailing row only loads the next page; a tap on it opens nothing.
      if (position < users.size()) {
        openUserProfile(position);
      }
    }

    @Override
    public void onItemDeselected(SelectionList<UserListItemView> sender, UserListItemView view, int position) {
    }
  };

  private void appendUsers(List<UserInfo> newUsers, boolean isEndReached) {
    // The offset grows by the fixed page size even when fewer users arrive. For example, after two
    // pages it is 200.
    offset += 100;
    endReached = isEndReached;
    if (isEndReached) {
      // The trailing row sits at index users.size() and is removed before the new users are
      // inserted, so the list's count matches getItemCount once endReached is true.
      resultList.removeItem(users.size(), true);
    }
    if (newUsers != null) {
      resultList.saveState();
      for (UserInfo user : newUsers) {
        int position = users.size();
        users.add(user);
        resultList.insertItem(position, true);
      }
      resultList.restoreState();
    }
    if (!isEndReached) {
      // When more pages remain, the trailing row is now at the new users.size(). changeItem has
      // the list rebind it there.
      resultList.changeItem(users.size(), false);
    }
  }

  private void loadNextPage() {
    // The token is kept both locally and in activeRequest. The callback checks its own token, so
    // the results of a request cancelled by resetSearch are dropped even after a newer request has
    // started.
    final CancelToken cancelToken = activeRequest = new CancelToken();
    SdkManager.searchUser(query, searchOptions, offset, 100, new SdkManager.SearchUserListener() {
      @Override
      public void onSearchCompleted(List<UserInfo> users, int totalCount, boolean error) {
        if (cancelToken.isCancelled()) {
          return;
        }
        // Cleared before appendUsers, so a rebind of the trailing row inside it can start the next
        // page.
        activeRequest = null;
        // Paging stops on an error, a null or empty page, or a page at least as large as
        // totalCount.
        boolean isEndReached = error
            || users == null
            || users.isEmpty()
            || users.size() >= totalCount;
        // For example, with a totalCount of 250, each full page of 100 is smaller than totalCount.
        // Paging therefore continues until a page comes back empty or an error occurs.
        appendUsers(users, isEndReached);
      }
    });
  }

  private void resetSearch() {
    if (activeRequest != null) {
      activeRequest.cancel();
      activeRequest = null;
    }
    // After the clear, getItemCount returns 1: no users plus the trailing row, since endReached is
    // reset to false.
    users.clear();
    offset = 0;
    endReached = false;
    // loadNextPage runs before setListener and sets activeRequest. When setListener then binds the
    // trailing row, loadNextPageIfIdle returns without starting a second request.
    loadNextPage();
    resultList.setListener(resultAdapter);
  }

  private void openSearchOptions() {
    SearchOptionsFragment optionsScreen = new SearchOptionsFragment(
        searchOptions, new SearchOptionsFragment.OnOptionsChangedListener() {
      @Override
      public void onOptionsChanged(SearchOptionsFragment sender, final UserSearchOptions options) {
        dismiss(true, new Controller.CompletionCallback() {
          @Override
          public void onComplete() {
            // The search restarts only when the returned options are not equal to the current
            // ones.
            if (!searchOptions.equals(options)) {
              searchOptions = options;
              resetSearch();
            }
          }
        });
      }
    });
    // The options screen gets its own Navigator and is shown through a DialogPresenter pushed from
    // this screen.
    Navigator navigator = new Navigator(optionsScreen);
    DialogPresenter dialogPresenter = new DialogPresenter(navigator);
    this.navigateTo(dialogPresenter);
  }

  private void loadNextPageIfIdle() {
    // A load is skipped once the end has been reached or while a request is still in flight. This
    // is what keeps repeated binds of the trailing row from sending duplicate requests.
    if (endReached || activeRequest != null) {
      return;
    }
    loadNextPage();
  }

  @Override
  protected void onFirstLayout() {
    super.onFirstLayout();

    this.setTitle(R.string.search_title);

    if (this.isRootOfRootStack()) {
      this.addLeftButton(R.drawable.drawer, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MainMenu menu = new MainMenu(getContext(), getActivity());
          getActivity().showPopup(menu);
        }
      });
    }

    this.setToolbarRightButton(R.drawable.settings, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openSearchOptions();
      }
    });

    LinearLayout container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.VERTICAL);

    searchView = new SearchView(getContext());
    searchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap anywhere on the search view expands it for typing.
        searchView.setIconified(false);
      }
    });
    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          updateSystemUi();
        }
      }
    });
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView also run its default submit action.
        UserSearchFragment.this.query = query;
        resetSearch();
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        return false;
      }
    });

    resultList = new LinearSelectionList<UserListItemView>(getContext());

    container.addView(searchView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
    ));

    container.addView(resultList, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
    ));

    this.setView(container);
  }

  @Override
  protected void onEnterComplete() {
    super.onEnterComplete();
    // The enter transition completes once, when the screen is first shown, and the search starts
    // from offset 0. Returning from a profile keeps the loaded pages.
    resetSearch();
  }
}
