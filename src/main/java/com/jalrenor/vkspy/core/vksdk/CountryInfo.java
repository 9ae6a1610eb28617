/*
 * Country record with native getters for id and title; finalize calls the native release.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

@Keep
public class CountryInfo {
    private long nativeHandle;

    private native void release();

    public native int getCountryId();
    public native String getTitle();

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
