/*
 * Lists the users kept by UsersHistoryManager and keeps the list in step with the manager's add,
 * update and remove events. userIds holds every history id in order, and users maps ids to the
 * UserInfo loaded from SdkManager. displayedIds holds only the loaded ids, in the same relative
 * order, one per list row. A user appears only after its info arrives, inserted at the number of
 * loaded users ahead of it in userIds. The state and the manager listener are set up in
 * onEnterComplete, and showList builds the list lazily.
 */
package com.jalrenor.vkspy;

import android.view.View;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.navigation.AlertDialogHelper;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.LinearSelectionList;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.vkspy.core.vksdk.SdkManager;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UsersHistoryScreen extends ToolbarScreen {

	private LinearSelectionList<UserListItemView> usersList;
	private ContainerFrame container;
	/**
	 * Kept in a field because the manager holds its listeners in a weak set; without this
	 * reference the listener could be collected and events would stop arriving.
	 */
	private UsersHistoryManager.UsersHistoryListener listener;
	
	private ArrayList<Integer> userIds, displayedIds;
	private HashMap<Integer, UserInfo> users;
	
	private void bumpUser(int userId) {
		// Integer.valueOf makes this a removal by value rather than by index.
		userIds.remove(Integer.valueOf(userId));
		userIds.add(userId);
		int i = displayedIds.indexOf(userId);
		if (i != -1) {
			displayedIds.remove(i);
			// size, taken after the removal, is the last index once the id is added back. With [5,
			// 7, 9] and 5 bumped, i is 0 and size is 2, so the row moves from 0 to 2.
			int size = displayedIds.size();
			displayedIds.add(userId);
			if (usersList != null) {
				usersList.moveItem(i, size, true);
			}
		}
	}
	
	private void showLoadedUser(UserInfo user) {
		if (user != null) {
			Integer userId = user.getUserId();
			// Insert position: number of loaded users preceding this one in the history
			Iterator<Integer> iter = userIds.iterator();
			// Example: with userIds [3, 8, 5] and users 3 and 5 already loaded, loading 8 counts
			// only 3, so i is 1 and displayedIds becomes [3, 8, 5].
			int i = 0;
			while (iter.hasNext()) {
				Integer id = iter.next();
				if (id.equals(userId)) {
					break;
				} else {
					if (users.get(id) != null) {
						++i;
					}
				}
			}
			if (i < userIds.size()) {
				users.put(userId, user);
				displayedIds.add(i, userId);
				updateToolbar();
				// usersList is used without a null check because both callers run showList first.
				usersList.saveState();
				usersList.insertItem(i, true);
				usersList.restoreState();
			}
		}
	}
	
	private void removeUser(int userId) {
		// Boxing once makes the list removal below remove by value, not by index.
		Integer userIdVal = userId;
		users.remove(userIdVal);
		userIds.remove(userIdVal);
		updateToolbar();
		int i = displayedIds.indexOf(userIdVal);
		if (i != -1) {
			displayedIds.remove(i);
			// The list may not exist yet while the first load is pending; the id lists are updated
			// anyway.
			if (usersList != null) {
				usersList.saveState();
				usersList.removeItem(i, true);
				usersList.restoreState();
			}
		}
	}
	
	private void addUser(int userId) {
		userIds.add(userId);
		SdkManager.loadUserInfo(userId, new SdkManager.LoadUserInfoListener() {
			
			@Override
			public void onLoadUserInfo(UserInfo user, boolean error) {
				// showLoadedUser skips a null user, and the list is shown either way.
				showList();
				showLoadedUser(user);
			}
		});
	}

	private void openUser(int position) {
		// The row position indexes displayedIds, the same order bindItem uses.
		Integer userId = displayedIds.get(position);
		UserInfo user = users.get(userId);
		UserProfileScreen s = new UserProfileScreen(user);
		pushScreen(s);
	}
	
	private void updateToolbar() {
		// The clear button is enabled only while at least one user's info is loaded.
		setToolbarRightButtonEnabled(!users.isEmpty());
	}
	
	private void confirmClearHistory() {
		showDialog(AlertDialogHelper.create(R.string.clear_users_history_dialog_title, 0, new AlertDialogHelper.ButtonListener() {
			
			@Override
			public void onConfirm() {
				UsersHistoryManager m = UsersHistoryManager.getInstance();
				// Iterates a copy, because the manager's removal events come back into removeUser,
				// which edits userIds.
				List<Integer> ids = new ArrayList<Integer>(userIds);
				for (Integer userId : ids) {
					m.removeUser(userId);
				}
			}
			
			@Override
			public void onCancel() {}
		}));
	}

	private void showLoading() {
		container.removeAllViews();
		CircleDotView loadingView = new CircleDotView(getContext());
		container.addView(loadingView);
	}
	
	private void showList() {
		// Built only once; later calls keep the existing list and its rows.
		if (usersList == null) {
			container.removeAllViews();
			// A fixed row height equal to the item size that UserListItemView lays itself out
			// with.
			final int itemHeight = AppSettings.getInstance().getItemSize();
			usersList = new LinearSelectionList<UserListItemView>(getContext());
			usersList.setEmptyMessage(R.string.users_history_empty_message);
			usersList.setListener(new LinearSelectionList.ItemHeightListener<UserListItemView>() {
				
				@Override
				public void onItemSelected(SelectionList<UserListItemView> list, UserListItemView item, int position) {
					openUser(position);
				}
				
				@Override
				public void onItemDeselected(SelectionList<UserListItemView> list,
						UserListItemView item, int position) {
				}
				
				@Override
				public void bindItem(SelectionList<UserListItemView> list, UserListItemView item,
						int position) {
					Integer userId = displayedIds.get(position);
					item.set(users.get(userId));
				}
				
				@Override
				public UserListItemView createItem(SelectionList<UserListItemView> list) {
					return new UserListItemView(getContext());
				}
				
				@Override
				public int getItemCount(SelectionList<UserListItemView> list) {
					return displayedIds.size();
				}
				
				@Override
				public int getItemHeight(SelectionList<UserListItemView> list) {
					return itemHeight;
				}
			});
			container.addView(usersList);
		}
	}
	
	@Override
	protected void onFirstLayout() {
		super.onFirstLayout();
		setTitle(R.string.users_history_title);
		// The drawer button appears only on the first screen of the root stack.
		if (isRootOfRootStack()) {
			addLeftButton(R.drawable.drawer, new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					MainMenu m = new MainMenu(getContext(), getActivity());
					getActivity().showPopup(m);
				}
			});
		}
		container = new ContainerFrame(getContext());
		setView(container);
		showLoading();
	}
	
	@Override
	protected void onEnterComplete() {
		super.onEnterComplete();
		setToolbarRightButton(R.drawable.delete, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmClearHistory();
			}
		});
		List<Integer> userIdsList = UsersHistoryManager.getInstance().getUserIds();
		userIds = new ArrayList<Integer>(userIdsList);
		displayedIds = new ArrayList<Integer>();
		users = new HashMap<Integer, UserInfo>();
		// Registered before the bulk load, so users added, bumped or removed in the meantime still
		// reach the id lists.
		listener = new UsersHistoryManager.UsersHistoryListener() {
			
			@Override
			public void onUserUpdated(UsersHistoryManager manager, int userId) {
				bumpUser(userId);
			}
			
			@Override
			public void onUserRemoved(UsersHistoryManager manager, int userId) {
				removeUser(userId);
			}
			
			@Override
			public void onUserAdded(UsersHistoryManager manager, int userId) {
				addUser(userId);
			}
		};
		UsersHistoryManager.getInstance().addListener(listener);
		// With an empty history, the list is shown at once and displays its empty message.
		if (userIdsList.isEmpty()) {
			showList();
		} else {
			SdkManager.loadUsersInfo(userIds, new SdkManager.LoadUsersInfoListener() {
				
				@Override
				public void onLoadUsersInfo(List<UserInfo> loadedUsers, boolean error) {
					showList();
					if (loadedUsers != null) {
						for (UserInfo user : loadedUsers) {
							// Each user is placed through showLoadedUser, which orders rows by
							// userIds whatever order loadedUsers arrives in.
							showLoadedUser(user);
						}
					}
				}
			});
		}
		// Sets the clear button's state from the users loaded so far.
		updateToolbar();
	}

}
