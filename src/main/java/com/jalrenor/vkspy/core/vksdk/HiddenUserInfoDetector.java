package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * Finds values users hide from their profiles and writes them into their UserInfo records. One
 * detection runs at a time; the listener's calls come on the main thread.
 */
@Keep
public class HiddenUserInfoDetector {
    private HiddenUserInfoDetector() {
    }

    @Keep
    public enum DetectTarget {
        Age,
        BirthMonth,
        BirthDate,
        Relation,
        LifeMain,
        PeopleMain,
        Smoking,
        Alcohol
    }

    @Keep
    public interface DetectValuesListener {
        void onComplete(Map<UserInfo, HiddenUserInfo> dictionary, boolean canceled, boolean failed);
        void onProgress(float progress);
    }

    public static native void detectValues(List<UserInfo> users, DetectTarget target, DetectValuesListener listener);

    public static native void cancel();
}
