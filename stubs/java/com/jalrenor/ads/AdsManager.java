/*
 * Stands in for the ad network SDK, which cannot be reached here. No ads are shown: init only
 * takes the app and ad unit ids the app passes, and nothing is loaded with them.
 */
package com.jalrenor.ads;

public class AdsManager {
    private static AdsManager instance;

    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void init(String appId, String adUnitId1, String adUnitId2, String adUnitId3) {
    }
}
