/*
 * Group record with native getters for id, name and photo URL; finalize calls the native release
 * on collection.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

@Keep
public class GroupInfo {private long nativeHandle;

    private native void release();

    public native int getGroupId();
    public native String getName();
    public native String getPhotoUrl();

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
