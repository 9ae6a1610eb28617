/*
 * Shows, for one user id, the users that SdkManager reports along with each one's list of mutual
 * friends, sorted into a selectable list. The content area is a ContainerFrame whose children are
 * cleared before each new view: a loading view from first layout, then an error message or the
 * list once the load answers. Tapping a row pushes a FriendsScreen with that row's mutual-friend
 * list. onFirstLayout must run before onEnterComplete, because the load callback writes into the
 * container created there.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.LinearSelectionList;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.selection.MessageView;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.SdkManager;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MutualFriendsFragment extends ToolbarScreen {

    private int userId;
    private ContainerFrame container;
    /**
     * Each key becomes a row, and the size of its list is the count shown on that row.
     */
    private Map<UserInfo, List<UserInfo>> friendsByUser;
    private LinearSelectionList<UserListItemView> friendsList;
    /**
     * Keys of friendsByUser in display order; the list indexes it by position, so it and the map
     * are replaced together in showMutualFriends.
     */
    private ArrayList<UserInfo> sortedUsers;

    public MutualFriendsFragment(int userId) {
        this.userId = userId;
    }

    /**
     * Every key must map to a non-null list, since both the comparator and bindItem call size() on
     * each lookup.
     */
    private void showMutualFriends(Map<UserInfo, List<UserInfo>> friendsMap) {
        container.removeAllViews();

        friendsByUser = friendsMap;

        sortedUsers = new ArrayList<>();
        for (Map.Entry<UserInfo, List<UserInfo>> pair : friendsMap.entrySet()) {
            sortedUsers.add(pair.getKey());
        }

        // Most mutual friends first, ties ordered by last name
        Collections.sort(sortedUsers, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo left, UserInfo right) {
                int leftSize = friendsMap.get(left).size();
                int rightSize = friendsMap.get(right).size();

                // Returning 1 when left is smaller puts bigger lists first: sizes 3 and 5 order
                // the 5 first. Ties use String compareTo on last names, so uppercase sorts before
                // lowercase.
                if (leftSize < rightSize) {
                    return 1;
                } else if (leftSize > rightSize) {
                    return -1;
                } else {
                    return left.getLastName().compareTo(right.getLastName());
                }
            }
        });

        Context context = getContext();
        friendsList = new LinearSelectionList<>(context);
        friendsList.setBackgroundColor(Color.GREEN);
        // Rows wrap their content height; createItem builds an empty row and bindItem fills it
        // from sortedUsers at that position plus its list size.
        friendsList.setListener(new LinearSelectionList.ItemHeightListener<UserListItemView>() {
            @Override
            public int getItemHeight(SelectionList list) {
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            @Override
            public UserListItemView createItem(SelectionList<UserListItemView> list) {
                return new UserListItemView(context);
            }

            @Override
            public void bindItem(SelectionList<UserListItemView> list, UserListItemView item, int position) {
                UserInfo friend = sortedUsers.get(position);
                int count = friendsByUser.get(friend).size();

                item.bind(friend, count);
            }

            @Override
            public int getItemCount(SelectionList list) {
                return sortedUsers.size();
            }

            @Override
            public void onItemSelected(SelectionList<UserListItemView> list, UserListItemView item, int position) {
                UserInfo friend = sortedUsers.get(position);
                List<UserInfo> mutualFriends = friendsByUser.get(friend);

                FriendsScreen friendsScreen = new FriendsScreen(mutualFriends);
                // Selecting pushes onto this screen's own stack rather than replacing the root;
                // deselection does nothing.
                pushScreen(friendsScreen);
            }

            @Override
            public void onItemDeselected(SelectionList<UserListItemView> list, UserListItemView item, int position) {
            }
        });

        container.addView(friendsList);
    }

    private void showLoadingView() {
        container.removeAllViews();

        CircleDotView loadingView = new CircleDotView(getContext());
        container.addView(loadingView);
    }

    private void showErrorView() {
        container.removeAllViews();

        MessageView errorView = new MessageView(getContext());
        errorView.setMessage(ResourceHelper.getString(R.string.mutual_friends_loading_error));
        container.addView(errorView);
    }


    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(R.string.mutual_friends);

        container = new ContainerFrame(getContext());
        setView(container);

        showLoadingView();
    }

    @Override
    public void onEnterComplete() {
        super.onEnterComplete();

        // The request starts only after the enter transition, and each onEnterComplete call starts
        // a new one whose result replaces the loading view.
        SdkManager.loadMutualFriends(userId, new SdkManager.LoadMutualFriendsListener() {
            @Override
            public void onLoadMutualFriends(Map<UserInfo, List<UserInfo>> mutualFriends, boolean hasError) {
                if (hasError) {
                    showErrorView();
                } else {
                    showMutualFriends(mutualFriends);
                }
            }
        });
    }
}
