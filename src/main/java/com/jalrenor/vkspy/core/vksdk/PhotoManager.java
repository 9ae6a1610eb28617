package com.jalrenor.vkspy.core.vksdk;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

/**
 * Loads photos at the smallest size whose longer side reaches targetSide (the largest size when
 * none does), keeping the last cacheSize downloads in memory. Requests return ids for cancel; a
 * cancelled request is never answered.
 */
@Keep
public class PhotoManager {
    private long nativeHandle;

    public PhotoManager(int targetSide, int cacheSize) {
        create(targetSide, cacheSize);
    }

    /**
     * Called on the main thread with the photo, or null when it could not be loaded.
     */
    @Keep
    public interface Listener {
        void onPhotoLoaded(Bitmap image, boolean cancelled);
    }

    private native void create(int targetSide, int cacheSize);
    private native void release();

    public native int loadPhoto(PhotoInfo photo, Listener listener);

    public native void cancel(int requestId);

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
