/*
 * Shows one user's friends as a list sorted by last name and opens a profile screen when a row is
 * picked. The friends come either ready-made through the list constructor or, for the id
 * constructor, from SdkManager once the enter transition completes. A single ContainerFrame,
 * created in onFirstLayout, holds whichever is current: a loading spinner, an error message or the
 * list. Each show method empties it first, so only one of them is visible at a time.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.view.ViewGroup;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendsScreen extends ToolbarScreen {

	/**
	 * Used only when friends is null, to ask SdkManager for that user's friends.
	 */
	private int userId;
	private ContainerFrame container;
	private LinearSelectionList<UserListItemView> friendsList;
	/**
	 * Null until the friends are known; onFirstLayout and onEnterComplete test this to choose
	 * between the spinner, the list and a load.
	 */
	private ArrayList<UserInfo> friends;
	

	public FriendsScreen(int userId) {
		this.userId = userId;
	}

	public FriendsScreen(List<UserInfo> friends) {
		// Copies the given list, so the sort below does not reorder the caller's list.
		this.friends = new ArrayList<UserInfo>(friends);
		sortFriends();
	}
	
	private void sortFriends() {
		Collections.sort(friends, new Comparator<UserInfo>() {
			
			@Override
			public int compare(UserInfo a, UserInfo b) {
				// Plain String.compareTo, so the order follows UTF-16 code units: "Zhou" comes
				// before "adams" because uppercase letters sort first.
				return a.getLastName().compareTo(b.getLastName());
			}
			
		});
	}

	private void showLoading() {
		container.removeAllViews();
		CircleDotView loadingView = new CircleDotView(getContext());
		container.addView(loadingView);
	}
	
	private void showError() {
		container.removeAllViews();
		MessageView messageView = new MessageView(getContext());
		messageView.setMessage(ResourceHelper.getString(R.string.friends_loading_error));
		container.addView(messageView);
	}
	
	private void showFriends() {
		container.removeAllViews();

		final Context context = getContext();
		friendsList = new LinearSelectionList<UserListItemView>(context);
		friendsList.setListener(new LinearSelectionList.ItemHeightListener<UserListItemView>() {
			
			@Override
			public void onItemSelected(SelectionList<UserListItemView> list, UserListItemView item, int position) {
				// The position indexes the sorted friends list, the same order bindItem uses.
				UserInfo user = friends.get(position);
				UserProfileScreen s = new UserProfileScreen(user);
				pushScreen(s);
			}
			
			@Override
			public void onItemDeselected(SelectionList<UserListItemView> list,
					UserListItemView item, int position) {}
			
			@Override
			public void bindItem(SelectionList<UserListItemView> list, UserListItemView item,
					int position) {
				item.set(friends.get(position));
			}
			
			@Override
			public UserListItemView createItem(SelectionList<UserListItemView> list) {
				return new UserListItemView(context);
			}
			
			@Override
			public int getItemCount(SelectionList<UserListItemView> list) {
				return friends.size();
			}
			
			@Override
			public int getItemHeight(SelectionList<UserListItemView> list) {
				// Each row sizes itself to its content instead of taking a fixed height.
				return ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		});
		container.addView(friendsList);
	}
	
	@Override
	protected void onFirstLayout() {
		super.onFirstLayout();
		setTitle(R.string.friends_title);
		Context context = getContext();
		container = new ContainerFrame(context);
		setView(container);
		// A list given to the constructor is shown at once; otherwise the spinner stays until the
		// load in onEnterComplete answers.
		if (friends == null) {
			showLoading();
		} else {
			showFriends();
		}
	}
	
	@Override
	protected void onEnterComplete() {
		super.onEnterComplete();
		if (friends == null) {
			SdkManager.loadFriends(userId, false, new SdkManager.LoadFriendsListener() {
				
				@Override
				public void onLoadFriends(List<UserInfo> friendList, boolean error) {
					if (error) {
						showError();
					} else {
						// A fresh copy is sorted before showFriends, whose callbacks read friends
						// by position.
						friends = new ArrayList<UserInfo>(friendList);
						sortFriends();
						showFriends();
					}
				}
			});
		}
	}
}
