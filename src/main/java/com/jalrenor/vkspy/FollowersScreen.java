/*
 * Shows a user's followers in pages of LOAD_BATCH, loading the next page when the list reaches its
 * end. onEnterComplete fetches the first page and showFollowers builds the list. While more may
 * exist, the list has one extra trailing row whose binding calls loadMore, and appendFollowers
 * inserts each new follower before it. offset, loading and endReached are shared by these steps,
 * and tapping a follower opens their profile.
 */
package com.jalrenor.vkspy;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.LinearSelectionList;
import com.jalrenor.selection.MessageView;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.SdkManager;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class FollowersScreen extends ToolbarScreen {
    /**
     * Page size of each request and the step by which offset advances.
     */
    private static final int LOAD_BATCH = 100;

    /**
     * True while a loadMore request is pending, so repeated binds of the trailing row send only
     * one request.
     */
    private boolean loading;
    private boolean endReached;

    private ArrayList<UserInfo> followers;

    private final int userId;

    private ContainerFrame container;
    private LinearSelectionList<UserListItemView> followerList;

    /**
     * Offset of the next request; it grows by LOAD_BATCH per page, not by the number of followers
     * received.
     */
    private int offset;

    public FollowersScreen(int userId) {
        this.userId = userId;
    }

    private void openFollower(int position) {
        // The extra row after the last follower only loads more; a tap on it opens nothing.
        if (position == this.followers.size()) {
            return;
        }
        UserInfo follower = this.followers.get(position);
        navigateTo(new UserProfileScreen(follower));
    }

    private void showFollowers(List<UserInfo> followers, boolean endReached) {
        container.removeAllViews();

        // The first page was requested at offset 0, so the next one starts at LOAD_BATCH.
        this.offset = LOAD_BATCH;
        this.endReached = endReached;

        this.followers = new ArrayList<>();
        if (followers != null) {
            for (UserInfo follower : followers) {
                if (follower != null) {
                    this.followers.add(follower);
                }
            }
        }

        final int itemHeight = AppSettings.getInstance().getListItemHeight();

        this.followerList = new LinearSelectionList<>(getContext());
        this.followerList.setListener(new LinearSelectionList.ItemHeightListener<UserListItemView>() {
            @Override
            public int getItemHeight(SelectionList<UserListItemView> linearSelectionList) {
                return itemHeight;
            }

            @Override
            public UserListItemView createItem(SelectionList<UserListItemView> linearSelectionList) {
                return new UserListItemView(getContext());
            }

            @Override
            public void bindItem(SelectionList<UserListItemView> linearSelectionList, UserListItemView itemView, int index) {
                // The extra row after the last follower triggers loading of the next batch
                if (index == FollowersScreen.this.followers.size()) {
                    itemView.set(null);
                    loadMore();
                } else {
                    itemView.set(FollowersScreen.this.followers.get(index));
                }
            }

            @Override
            public void onItemSelected(SelectionList<UserListItemView> linearSelectionList, UserListItemView itemView, int position) {
                openFollower(position);
            }

            @Override
            public void onItemDeselected(SelectionList<UserListItemView> linearSelectionList, UserListItemView itemView, int position) {

            }

            @Override
            public int getItemCount(SelectionList<UserListItemView> linearSelectionList) {
                // One extra row while endReached is false: 100 followers with more pending give
                // 101 rows.
                return FollowersScreen.this.followers.size() + (FollowersScreen.this.endReached ? 0 : 1);
            }
        });

        container.addView(this.followerList);
    }

    private void appendFollowers(List<UserInfo> followers, boolean endReached) {
        this.offset += LOAD_BATCH;
        this.endReached = endReached;

        if (endReached) {
            // Removed before the new followers are added, while followers.size() is still the
            // trailing row's index.
            this.followerList.removeItem(this.followers.size(), true);
        }

        if (followers != null) {
            for (UserInfo follower : followers) {
                if (follower != null) {
                    int insertIndex = this.followers.size();
                    this.followers.add(follower);
                    // Inserted at the old end, which pushes the trailing row down one place each
                    // time.
                    this.followerList.insertItem(insertIndex, true);
                }
            }
        }

        if (!endReached) {
            // The trailing row now sits at followers.size() and is marked changed; binding that
            // index is what calls loadMore for the next page.
            this.followerList.changeItem(this.followers.size(), false);
        }
    }

    private void showError() {
        container.removeAllViews();

        MessageView errorView = new MessageView(getContext());
        errorView.setMessage(ResourceHelper.getString(R.string.followers_loading_error));
        container.addView(errorView);
    }

    private void showLoading() {
        container.removeAllViews();

        CircleDotView progress = new CircleDotView(getContext());
        container.addView(progress);
    }

    private void loadMore() {
        if (this.endReached || this.loading) {
            return;
        }

        this.loading = true;

        SdkManager.loadFollowers(this.userId, this.offset, LOAD_BATCH, new SdkManager.LoadFollowersListener() {
            @Override
            public void onLoadFollowers(List<UserInfo> followers, int count, boolean error) {
                loading = false;

                // A failed request, like an empty one, ends paging.
                boolean endReached = error || followers == null || followers.isEmpty();
                appendFollowers(followers, endReached);
            }
        });
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(R.string.followers_title);

        this.container = new ContainerFrame(getContext());
        setView(container);

        showLoading();
    }

    @Override
    protected void onEnterComplete() {
        super.onEnterComplete();

        SdkManager.loadFollowers(userId, 0, LOAD_BATCH, new SdkManager.LoadFollowersListener() {
            @Override
            public void onLoadFollowers(List<UserInfo> followers, int count, boolean error) {
                if (error) {
                    showError();
                } else {
                    // The end counts as reached when the first page is empty or already holds
                    // count followers, e.g. 40 of 40.
                    boolean reached = followers == null || followers.isEmpty() || followers.size() >= count;
                    showFollowers(followers, reached);
                }
            }
        });
    }
}
