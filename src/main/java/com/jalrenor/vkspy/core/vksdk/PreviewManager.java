/*
 * Process-wide avatar loader. getInstance lazily builds the single instance, whose constructor
 * calls create to set up the native side behind nativeHandle. loadPreview starts a request and
 * hands back an id that cancel takes, and finalize calls release.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

/**
 * Loads users' avatars (UserInfo.getPhotoUrl) for every screen, keeping recent ones in memory.
 * Requests return ids for cancel; a cancelled request is never answered.
 */
@Keep
public class PreviewManager {
    private static PreviewManager sInstance;

    private long nativeHandle;

    private PreviewManager() {
        create();
    }

    /**
     * Synchronized so two threads racing on first use cannot each create their own native loader.
     */
    public static synchronized PreviewManager getInstance() {
        if (sInstance == null) {
            sInstance = new PreviewManager();
        }

        return sInstance;
    }

    /**
     * Called on the main thread with the avatar, or null when it could not be loaded. isThumb is
     * false for the final image.
     */
    @Keep
    public interface Listener {
        void onPreviewLoaded(Bitmap bitmap, boolean isThumb);
    }

    private native void create();
    private native void release();

    public native int loadPreview(UserInfo userInfo, Listener listener);

    public native void cancel(int requestId);

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
