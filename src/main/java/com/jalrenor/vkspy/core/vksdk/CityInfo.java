/*
 * City record backed by a native object: every getter is a native call, and finalize calls release
 * when the object is collected.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

@Keep
public class CityInfo {
    private long nativeHandle;

    private native void release();

    public native int getCityId();
    public native String getTitle();
    public native String getArea();
    public native String getRegion();
    public native boolean isImportant();

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
