package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * Native-backed item behind an analysis row: a photo or a post, by owner and id. Released in
 * finalize.
 */
@Keep
public class OutputData {
    private long nativeHandle;

    private native void release();

    public native int getPhotoUserId();
    public native int getPhotoId();
    public native int getPostUserId();
    public native int getPostId();

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
