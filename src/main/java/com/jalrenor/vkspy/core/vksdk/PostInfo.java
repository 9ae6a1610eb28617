/*
 * Wraps a wall post held by the native core: nativeHandle points at it, every getter reads it
 * through native code, and finalize calls release, so the native data lives exactly as long as
 * this Java object.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * Native-backed wall post, released in finalize. getUserInfo is set for PostType.User and
 * getGroupInfo for PostType.Group; getRepost and getPhotoUrl are null when absent.
 */
@Keep
public class PostInfo {
    /**
     * Used only by native code; no Java line in this class reads or writes it.
     */
    private long nativeHandle;

    private native void release();

    public native PostType getPostType();
    public native UserInfo getUserInfo();
    public native GroupInfo getGroupInfo();
    /**
     * Milliseconds since the epoch.
     */
    public native long getDate();
    public native String getText();
    /**
     * The first photo attachment.
     */
    public native PhotoUrl getPhotoUrl();
    public native PostInfo getRepost();
    public native int getLikeCount();
    public native int getCommentCount();
    public native int getRepostCount();

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
