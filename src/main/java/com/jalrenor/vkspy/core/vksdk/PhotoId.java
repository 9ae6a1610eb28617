package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * A photo by owner and id, as photos.getById names it. Native code reads the getters.
 */
@Keep
public class PhotoId {
    private final int ownerId;
    private final int id;

    public PhotoId(int ownerId, int id) {
        this.ownerId = ownerId;
        this.id = id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getId() {
        return id;
    }
}
