/*
 * A lazily created singleton that the activity can hand itself and its results to; as shown, both
 * methods take their arguments and keep nothing.
 */
package com.jalrenor.navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * Where the activity hands its results. No screen starts an activity for a result, so there is
 * no one to pass them to.
 */
public class ActivityResultDispatcher {

    private static ActivityResultDispatcher instance;

    public static synchronized ActivityResultDispatcher getInstance() {
        if (instance == null) {
            instance = new ActivityResultDispatcher();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
