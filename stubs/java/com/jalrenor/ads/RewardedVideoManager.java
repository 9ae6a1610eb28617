/*
 * Stands in for the ad network SDK's rewarded videos. No video is ever loaded: every session's load
 * fails (see RewardedVideoSession).
 *
 * Test hook: RewardedVideoManager.setTestReward(reward), called by a test, makes the next session's
 * load succeed and its show grant that reward once.
 */
package com.jalrenor.ads;

import android.app.Activity;

public class RewardedVideoManager {
    private static RewardedVideoManager instance;
    private static int testReward;

    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }

    /**
     * Test hook: the next load succeeds and its video grants reward (greater than 0).
     */
    public static void setTestReward(int reward) {
        testReward = reward;
    }

    /**
     * Returns the reward set by the test hook, 0 when none, and clears it.
     */
    static int takeTestReward() {
        int reward = testReward;
        testReward = 0;
        return reward;
    }

    public RewardedVideoSession createSession(Activity activity) {
        return new RewardedVideoSession();
    }

    /**
     * A real network may show an ad between analyses; nothing is shown here.
     */
    public void notifyAnalysisCompleted() {
    }
}
