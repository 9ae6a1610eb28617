package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * Native-backed image address with the image's size in pixels, released in finalize.
 */
@Keep
public class PhotoUrl {
    private long nativeHandle;

    private native void release();

    public native int getWidth();
    public native int getHeight();

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
