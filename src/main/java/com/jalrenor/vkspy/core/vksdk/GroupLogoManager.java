/*
 * Native-backed loader of group logos: the constructor calls native create and finalize calls
 * native release. loadGroupLogo passes a Bitmap and an error flag to its Listener and returns an
 * int, the type cancel takes as requestId.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

@Keep
public class GroupLogoManager {
    private long nativeHandle;

    public GroupLogoManager() {
        create();
    }

    @Keep
    public interface Listener {
        void onGroupLogoLoaded(Bitmap logo, boolean error);
    }

    private native void create();
    private native void release();

    public native int loadGroupLogo(GroupInfo groupInfo, Listener listener);

    public native void cancel(int requestId);

    @Override
    public void finalize() {
        release();
    }
}
