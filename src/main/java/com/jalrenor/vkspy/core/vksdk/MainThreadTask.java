package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

import com.jalrenor.utils.MainLooperHandler;

/**
 * Carries a native result to the main thread: native worker threads call post, and run hands the
 * handle back to native code, which answers the listener and frees it.
 */
@Keep
final class MainThreadTask implements Runnable {
    private long nativeHandle;

    private MainThreadTask(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    static void post(long nativeHandle) {
        MainLooperHandler.post(new MainThreadTask(nativeHandle));
    }

    @Override
    public void run() {
        long handle = nativeHandle;
        nativeHandle = 0;

        if (handle != 0) {
            run(handle);
        }
    }

    private static native void run(long nativeHandle);
}
