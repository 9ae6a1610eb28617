package com.jalrenor.vkspy.core.vksdk;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

/**
 * Loads the image of a post's first photo attachment (PostInfo.getPhotoUrl).
 */
@Keep
public class PostAttachmentManager {
    private long nativeHandle;

    public PostAttachmentManager() {
        create();
    }

    /**
     * Called on the main thread with the image, or null when the post has none or it could not be
     * loaded.
     */
    @Keep
    public interface Listener {
        void onPostAttachmentLoaded(Bitmap image, boolean cancelled);
    }

    private native void create();
    private native void release();

    public native void loadPostAttachment(PostInfo post, Listener listener);

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        release();
    }
}
