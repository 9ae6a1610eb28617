package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * Native-backed values HiddenUserInfoDetector found for one user, released in finalize.
 */
@Keep
public class HiddenUserInfo {
    private long nativeHandle;

    private native void release();

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
