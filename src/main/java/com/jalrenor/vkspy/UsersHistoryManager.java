package com.jalrenor.vkspy;

import com.jalrenor.cache.CacheItem;
import com.jalrenor.cache.ItemCache;
import com.jalrenor.vkspy.core.vksdk.AuthorizationManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Process-wide history of viewed user ids, kept in an ItemCache. Listeners are told of inserts,
 * updates and removals.
 */
public class UsersHistoryManager {
	
	private static UsersHistoryManager instance;
	
	public synchronized static UsersHistoryManager getInstance() {
		if (instance == null) {
			instance = new UsersHistoryManager();
		}
		return instance;
	}
	
	private ItemCache<UsersHistoryEntry> store;
	/**
	 * Held weakly, so a screen that is gone is not kept alive and called by this process-wide
	 * manager. A screen keeps its listener in a field while it lives.
	 */
	private final Set<UsersHistoryListener> listeners = Collections.newSetFromMap(new WeakHashMap<UsersHistoryListener, Boolean>());
	
	private UsersHistoryManager() {
		store = new ItemCache<UsersHistoryEntry>("UsersHistoryManager", UsersHistoryEntry.class, 30);
		store.addListener(new ItemCache.Listener<UsersHistoryEntry>() {
			
			@Override
			public void onUpdated(ItemCache<UsersHistoryEntry> store, String itemId) {
				// Cache item ids are decimal user ids. Integer.valueOf throws
				// NumberFormatException on anything else.
				int userId = Integer.valueOf(itemId);
				// Listeners are called in the set's order, which is undefined. A listener added
				// twice is called only once.
				for (final UsersHistoryListener l : listeners) {
					l.onUserUpdated(UsersHistoryManager.this, userId);
				}
			}
			
			@Override
			public void onRemoved(ItemCache<UsersHistoryEntry> store, String itemId) {
				int userId = Integer.valueOf(itemId);
				for (final UsersHistoryListener l : listeners) {
					l.onUserRemoved(UsersHistoryManager.this, userId);
				}
			}
			
			@Override
			public void onInserted(ItemCache<UsersHistoryEntry> store, String itemId) {
				int userId = Integer.valueOf(itemId);
				for (final UsersHistoryListener l : listeners) {
					l.onUserAdded(UsersHistoryManager.this, userId);
				}
			}
		});
	}
	
	public void addUser(int userId) {
		int myId = AuthorizationManager.getInstance().getUserId();
		// The signed-in user's own id is never recorded.
		if (myId != userId) {
			UsersHistoryEntry e = new UsersHistoryEntry();
			e.setId(String.valueOf(userId));
			store.save(e);
		}
	}
	
	public void addListener(UsersHistoryListener l) {
		listeners.add(l);
	}
	
	public List<Integer> getUserIds() {
		// Ids come back ascending as the cache orders them.
		List<String> ids = store.listIds(ItemCache.SortOrder.Asc);
		LinkedList<Integer> res = new LinkedList<Integer>();
		for (String id : ids) {
			res.add(Integer.valueOf(id));
		}
		return res;
	}
	
	public void removeUser(int userId) {
		store.remove(String.valueOf(userId));
	}
	
	/**
	 * An entry carries only its id, so onResult writes no fields.
	 */
	private static class UsersHistoryEntry extends CacheItem {
		@Override
		public void onResult(Map<String, Object> object) {}
	}
	
	public static interface UsersHistoryListener {
		void onUserUpdated(UsersHistoryManager manager, int userId);
		void onUserAdded(UsersHistoryManager manager, int userId);
		void onUserRemoved(UsersHistoryManager manager, int userId);
	}
	
}
