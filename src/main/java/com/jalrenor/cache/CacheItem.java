/*
 * Base for cached items: the id keys the item's row, and its MapCallback fills the fields that get
 * serialized.
 */
package com.jalrenor.cache;

import com.jalrenor.callback.MapCallback;

public abstract class CacheItem implements MapCallback {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
