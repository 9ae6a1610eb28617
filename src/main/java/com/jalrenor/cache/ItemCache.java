package com.jalrenor.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrenor.app.AppContextHolder;
import com.jalrenor.utils.MapSerializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores items of one type as serialized text in the ITEMS table, keyed by ITEM_ID, and tells
 * registered listeners about every insert, update and removal.
 */
public class ItemCache<T extends CacheItem> {

    private final SQLiteDatabase database;
    private final HashSet<Listener<T>> listeners;
    private final Class<T> itemClass;
    private final int maxSize;

    public interface Listener<T extends CacheItem> {

        void onRemoved(ItemCache<T> itemCache, String itemId);

        void onInserted(ItemCache<T> itemCache, String itemId);

        void onUpdated(ItemCache<T> itemCache, String itemId);
    }

    public enum SortOrder {None, Asc, Desc}

    public ItemCache(String dbName, Class<T> itemClass, int maxSize) {
        this.itemClass = itemClass;
        this.maxSize = maxSize;
        this.listeners = new HashSet<>();
        // The table is created only when absent, so rows saved earlier under the same database
        // name survive reopening.
        this.database = AppContextHolder.getContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS ITEMS" +
                "(ID INTEGER PRIMARY KEY ASC," +
                "ITEM_ID TEXT UNIQUE," +
                "ITEM_DATA TEXT," +
                "ITEM_DATE TIMESTAMP" +
                ")");
    }

    /**
     * The item writes its fields into a map through onResult, and that map becomes the text kept
     * in ITEM_DATA.
     */
    private String serialize(T item) {
        HashMap<String, Object> fields = new HashMap<>();
        item.onResult(fields);
        return MapSerializer.serialize(fields);
    }

    private void notifyRemoved(String itemId) {
        for (Listener<T> listener : listeners) {
            listener.onRemoved(this, itemId);
        }
    }

    private void notifyUpdated(String itemId) {
        for (Listener<T> listener : listeners) {
            listener.onUpdated(this, itemId);
        }
    }

    private void notifyInserted(String itemId) {
        for (Listener<T> listener : listeners) {
            listener.onInserted(this, itemId);
        }
    }

    /**
     * With SortOrder.None no ORDER BY is added, so rows come back in whatever order SQLite yields.
     * Otherwise rows saved within the same second go by ID, that is, in the order they were added.
     * An empty table gives an empty list.
     */
    public List<String> listIds(SortOrder sortOrder) {
        String sql = "SELECT ITEM_ID FROM ITEMS";

        if (sortOrder == SortOrder.Asc) {
            sql += " ORDER BY ITEM_DATE ASC, ID ASC";
        } else if (sortOrder == SortOrder.Desc) {
            sql += " ORDER BY ITEM_DATE DESC, ID DESC";
        }

        List<String> result = new LinkedList<>();

        try (Cursor cursor = database.rawQuery(sql, null)) {
            if (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        return result;
    }

    /**
     * Listeners live in a HashSet: adding the same listener twice registers it once, and the order
     * in which listeners are called is unspecified.
     */
    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    /**
     * Stores the item, replacing an existing entry with the same id.
     * Returns true only when a new entry was inserted.
     */
    public boolean save(T item) {
        boolean result = false;
        String itemData = serialize(item);

        // The lookup and the following insert or update run in one transaction so they are applied
        // together.
        database.beginTransaction();

        try (Cursor cursor = database.rawQuery("SELECT ID FROM ITEMS WHERE ITEM_ID = ?", new String[]{item.getId()})) {
            if (cursor.moveToFirst()) {
                long rowId = cursor.getLong(0);
                // Re-saving refreshes ITEM_DATE, so an updated item counts as newest for sorting
                // and trimming.
                database.execSQL("UPDATE ITEMS SET ITEM_DATA = ?, ITEM_DATE = CURRENT_TIMESTAMP WHERE ID = ?", new String[]{itemData, String.valueOf(rowId)});
                notifyUpdated(item.getId());
            } else {
                database.execSQL("INSERT INTO ITEMS(ITEM_ID, ITEM_DATA, ITEM_DATE) VALUES(?, ?, CURRENT_TIMESTAMP)", new String[]{item.getId(), itemData});
                notifyInserted(item.getId());
                // A maxSize of zero or below disables trimming. Trimming follows only inserts,
                // since an update never adds a row.
                if (maxSize > 0) {
                    // Drop the oldest entries beyond maxSize
                    try (Cursor excessRows = database.rawQuery("SELECT ID, ITEM_ID FROM ITEMS ORDER BY ITEM_DATE DESC, ID DESC LIMIT ?, ?", new String[]{String.valueOf(maxSize), String.valueOf(Integer.MAX_VALUE)})) {
                        // The query skips the maxSize newest rows and returns the rest, with
                        // Integer.MAX_VALUE as the row count. For example, maxSize 3 with 5 rows
                        // deletes the 2 oldest. Rows saved within the same second go by ID, so
                        // the row just inserted counts as newest.
                        if (excessRows.moveToFirst()) {
                            do {
                                long rowId = excessRows.getLong(0);
                                String itemId = excessRows.getString(1);

                                database.execSQL("DELETE FROM ITEMS WHERE ID = ?", new String[]{String.valueOf(rowId)});
                                // Each trimmed id is reported after onInserted has fired for the
                                // new item.
                                notifyRemoved(itemId);
                            } while (excessRows.moveToNext());
                        }
                    }
                }
                result = true;
            }
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        return result;
    }

    /**
     * Returns false and notifies no one when the id is not stored.
     */
    public boolean remove(String itemId) {
        boolean result;

        database.beginTransaction();

        try (Cursor cursor = database.rawQuery("SELECT ID FROM ITEMS WHERE ITEM_ID = ?", new String[]{itemId})) {
            if (cursor.moveToFirst()) {
                long rowId = cursor.getLong(0);
                database.execSQL("DELETE FROM ITEMS WHERE ID = ?", new String[]{String.valueOf(rowId)});
                notifyRemoved(itemId);
                result = true;
            } else {
                result = false;
            }
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        return result;
    }
}
