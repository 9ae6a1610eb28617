package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * A wall post by owner and id, as wall.getById names it. Native code reads the getters.
 */
@Keep
public class PostId {
    private final int ownerId;
    private final int id;

    public PostId(int ownerId, int id) {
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
