package com.jalrenor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public class MainLooperHandler {

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
