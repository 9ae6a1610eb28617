package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * Native-backed photo with all its sizes; PhotoManager picks the size it loads. Released in
 * finalize.
 */
@Keep
public class PhotoInfo {
    private long nativeHandle;

    private native void release();

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
