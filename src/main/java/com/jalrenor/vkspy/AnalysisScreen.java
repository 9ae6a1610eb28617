/*
 * Runs one analysis of a user through an AnalysisDataSource and shows its results as a live,
 * reorderable list of users. onFirstLayout builds a thin progress strip above the list and creates
 * the data source, and onEnterComplete starts it. The listener callbacks keep the local entries
 * list aligned index for index with the data source, while the title shows the percent done.
 * Tapping a row either opens the profile directly or opens a menu that can also lead to the
 * matching photos or posts. The navigating flag lets those photo and post pages open without
 * cancelling the running analysis.
 */
package com.jalrenor.vkspy;

import android.widget.LinearLayout;

import com.jalrenor.ads.RewardedVideoManager;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.LinearSelectionList;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.view.ShimmerView;
import com.jalrenor.vkspy.core.vksdk.AnalysisDataSource;
import com.jalrenor.vkspy.core.vksdk.AnalysisType;
import com.jalrenor.vkspy.core.vksdk.OutputData;
import com.jalrenor.vkspy.core.vksdk.PhotoId;
import com.jalrenor.vkspy.core.vksdk.PostId;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AnalysisScreen extends ToolbarScreen {
	private final int userId;
	private final AnalysisType analysisType;
	/**
	 * Mirrors the data source results in the same order, holding each user and its count so that
	 * bindItem reads no data source state.
	 */
	private final ArrayList<AnalysisEntry> entries = new ArrayList<>();
	private final boolean showCounts;
	private final int rowHeight;

	private LinearSelectionList<UserListItemView> list;
	private AnalysisDataSource dataSource;
	private ShimmerView progressBar;
	private LinearLayout container;
	/**
	 * Set only while a photos or posts page is being opened; onTransitionPrepare reads it and
	 * onTransitionEnd clears it.
	 */
	private boolean navigating;

	private void updateProgress(float progress) {
		// The fraction is scaled and truncated, so 0.375 shows as 37 percent.
		final int percent = (int)(progress * 100.0f);
        setTitle(String.format(ResourceHelper.getString(R.string.analysis_progress_template), percent));
	}

	private void showUserMenu(int index) {
		// For the hides-user types the menu could only hold the profile entry, so the profile
		// opens at once.
		if (analysisType == AnalysisType.WhoHidesUser || analysisType == AnalysisType.WhomHidesUser || analysisType == AnalysisType.WhomHidesUserDeep) {
			showUserProfile(index);
			return;
		}

		LinkedList<OptionDialog.OptionItem> items = new LinkedList<>();

		OptionDialog.OptionItem item = new OptionDialog.OptionItem(R.drawable.user, R.string.show_user, new OptionDialog.OptionItem.OptionListener() {
			@Override
			public void onOptionSelected(OptionDialog.OptionItem optionItem) {
				showUserProfile(index);
			}
		});

		items.add(item);

		// Photo and post options are added only for the matching like types; any other type gets a
		// menu with just the profile entry.
		if (analysisType == AnalysisType.WhoLikesPhotos || analysisType == AnalysisType.WhomLikesPhotos) {
			item = new OptionDialog.OptionItem(R.drawable.photo, R.string.show_photos, new OptionDialog.OptionItem.OptionListener() {
				@Override
				public void onOptionSelected(OptionDialog.OptionItem optionItem) {
					showPhotos(index);
				}
			});

			items.add(item);
		}
		else if (analysisType == AnalysisType.WhoLikesWallPosts || analysisType == AnalysisType.WhomLikesWallPosts) {
			item = new OptionDialog.OptionItem(R.drawable.post, R.string.show_posts, new OptionDialog.OptionItem.OptionListener() {
				@Override
				public void onOptionSelected(OptionDialog.OptionItem optionItem) {
					showPosts(index);
				}
			});

			items.add(item);
		}

		UserInfo userInfo = dataSource.getUserInfo(index);
		OptionDialog optionDialog = new OptionDialog(userInfo.getFullName(), items);
		navigateTo(optionDialog);
	}

	private void showUserProfile(int index) {
		UserInfo userInfo = dataSource.getUserInfo(index);
		UserProfileScreen userProfileScreen = new UserProfileScreen(userInfo);
		navigateTo(userProfileScreen);
	}

	private void showPhotos(int index) {
		// Set before navigateTo so that the transition that follows keeps the analysis running.
		navigating = true;

		LinkedList<PhotoId> photoIds = new LinkedList<>();
		List<OutputData> outputDatas = dataSource.getOutputDatasAtIndex(index);

		for(OutputData outputData : outputDatas) {
			PhotoId photoId = new PhotoId(outputData.getPhotoUserId(), outputData.getPhotoId());
			// push adds to the front, so the ids end up in reverse order of the output data.
			photoIds.push(photoId);
		}

		PhotosPage photosPage = new PhotosPage(photoIds);
		navigateTo(photosPage);
	}

	private void showPosts(int index) {
		navigating = true;

		LinkedList<PostId> postIds = new LinkedList<>();
		List<OutputData> outputDatas = dataSource.getOutputDatasAtIndex(index);

		for(OutputData outputData : outputDatas) {
			PostId postId = new PostId(outputData.getPostUserId(), outputData.getPostId());
			// push reverses the order here as well.
			postIds.push(postId);
		}

		PostsScreen postsScreen = new PostsScreen(postIds);
		navigateTo(postsScreen);
	}

	public AnalysisScreen(int userId, AnalysisType analysisType) {
		this.userId = userId;
		this.analysisType = analysisType;

		// Counts are hidden for the hides-user types; bindItem then passes -1 (no number).
		showCounts = (this.analysisType != AnalysisType.WhoHidesUser &&
		              this.analysisType != AnalysisType.WhomHidesUser &&
		              this.analysisType != AnalysisType.WhomHidesUserDeep);

		rowHeight = AppSettings.getInstance().getUserRowHeight();
	}

	private void removeProgressBar() {
		container.removeView(progressBar);
		progressBar = null;
	}

	private static class AnalysisEntry {
		public UserInfo user;
		public int count;
	}

	@Override
	protected void onTransitionPrepare() {
		super.onTransitionPrepare();

		// Leaving to a photos or posts page keeps the analysis running
		if (!navigating) {
			dataSource.cancelAnalyze();
		}
	}

	@Override
	protected void onFirstLayout() {
		super.onFirstLayout();

		// Shows 0 percent in the title before any progress arrives.
		updateProgress(0.0f);

		list = new LinearSelectionList<>(getContext());

		list.setListener(new LinearSelectionList.ItemHeightListener<UserListItemView>() {
			@Override
			public void bindItem(SelectionList<UserListItemView> list, UserListItemView holder, int index) {
				AnalysisEntry entry = entries.get(index);
				holder.bind(entry.user, (showCounts ? entry.count : -1));
			}

			@Override
			public UserListItemView createItem(SelectionList<UserListItemView> list) {
				return new UserListItemView(getContext());
			}

			@Override
			public void onItemDeselected(SelectionList<UserListItemView> list, UserListItemView holder, int index) {

			}

			@Override
			public void onItemSelected(SelectionList<UserListItemView> list, UserListItemView holder, int index) {
				showUserMenu(index);
			}

			@Override
			public int getItemHeight(SelectionList<UserListItemView> list) {
				return rowHeight;
			}

			@Override
			public int getItemCount(SelectionList<UserListItemView> list) {
				return entries.size();
			}
		});

		AppSettings settings = AppSettings.getInstance();

		progressBar = new ShimmerView(getContext(), 0.4f, 0.3f, settings.getProgressColor());
		progressBar.setBackgroundColor(settings.getProgressBackgroundColor());

		// The strip is a fixed 9 dp tall; the list gets height 0 with weight 1, so it fills
		// whatever height remains.
		final int height = DisplayUtils.dpToPx(9.0f);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		container.addView(progressBar, layoutParams);

		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		container.addView(list, layoutParams);

		setView(container);

		// Created here but only started in onEnterComplete, which relies on this source already
		// existing.
		dataSource = new AnalysisDataSource(userId, analysisType);
	}

	@Override
	protected void onEnterComplete() {
		super.onEnterComplete();

		dataSource.startAnalyze(new AnalysisDataSource.Listener() {
			@Override
			public void onCompleted(boolean error) {
                // The error flag is not read: success and failure both set the empty message,
                // remove the progress strip and notify the rewarded video manager.
                list.setEmptyMessage(R.string.analysis_empty_message);
				removeProgressBar();

                RewardedVideoManager.getInstance().notifyAnalysisCompleted();
			}

			@Override
			public void onInserted(int index) {
			    // Only the first result to arrive commits the charge, so an analysis that finds
			    // nobody never reaches this call.
			    if (entries.isEmpty()) {
			        PrivacyHelper.commitCharge();
                }

                AnalysisEntry entry = new AnalysisEntry();
				entry.user = dataSource.getUserInfo(index);
				entry.count = dataSource.getOutputDataCount(index);
				// The entry is stored before the list is told, so bindItem finds it at that
				// index.
				entries.add(index, entry);
				list.insertItem(index, true);
			}

			@Override
			public void onUpdated(int index) {
				// Only the count is refreshed; the cached user stays, and the row is redrawn
				// without animation.
				AnalysisEntry entry = entries.get(index);
				entry.count = dataSource.getOutputDataCount(index);
				list.changeItem(index, false);
			}

			@Override
			public void onMoved(int oldIndex, int newIndex) {
				// newIndex counts positions after the removal: for [A, B, C], moving 0 to 2 gives
				// [B, C, A], which is the move the list is then told to make.
				AnalysisEntry entry = entries.get(oldIndex);
				entries.remove(oldIndex);
				entries.add(newIndex, entry);
				list.moveItem(oldIndex, newIndex, true);
			}

			@Override
			public void onBeginTransaction() {
                // Batched changes from the source are bracketed by saving and then restoring the
                // list's state.
                list.saveState();
			}

			@Override
			public void onEndTransaction() {
                list.restoreState();
			}

			@Override
			public void onProgressChanged(float progress) {
				updateProgress(progress);
			}
		});
	}

	@Override
	protected void onTransitionEnd() {
		super.onTransitionEnd();

		// Cleared once the photos or posts transition is over, so a later transition away cancels
		// the analysis again.
		if (navigating) {
			navigating = false;
		}
	}
}
