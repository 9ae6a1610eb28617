/*
 * Stands in for the ad network SDK's rewarded video session. load answers on the main looper after
 * LOAD_DELAY_MS, as an ad request over the network would: onFailed, unless
 * RewardedVideoManager.setTestReward was called before it, then onLoaded, and show grants that
 * reward through onReward. After cancel nothing is delivered.
 */
package com.jalrenor.ads;

import android.os.Handler;
import android.os.Looper;

public class RewardedVideoSession {

    public interface LoadListener {
        void onLoaded();

        void onFailed();
    }

    public interface RewardListener {
        void onReward(int reward);
    }

    /**
     * Time a load takes to answer, as an ad request over the network does.
     */
    private static final long LOAD_DELAY_MS = 1000;

    private int reward;
    private boolean canceled;

    RewardedVideoSession() {
    }

    private static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public void load(final LoadListener listener) {
        reward = RewardedVideoManager.takeTestReward();
        post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                if (reward > 0) {
                    listener.onLoaded();
                } else {
                    listener.onFailed();
                }
            }
        }, LOAD_DELAY_MS);
    }

    /**
     * Grants the loaded reward once; a session that did not load grants nothing.
     */
    public void show(final RewardListener listener) {
        final int granted = reward;
        reward = 0;
        if (granted <= 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    listener.onReward(granted);
                }
            }
        }, 0);
    }

    public void cancel() {
        canceled = true;
    }
}
