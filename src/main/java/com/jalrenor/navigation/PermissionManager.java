/*
 * Runs runtime permission requests through the activity given to setActivity. Each request not
 * already granted gets a fresh request code, and its callback waits in a SparseArray until
 * onRequestPermissionsResult comes with that code. The activity must forward its results here for
 * waiting callbacks to run.
 */
package com.jalrenor.navigation;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

/**
 * Asks the current activity for runtime permissions and tells each request's callback the answer.
 */
public class PermissionManager {

    public interface Callback {

        void onResult(boolean granted);
    }

    private static PermissionManager instance;

    private final SparseArray<Callback> pending = new SparseArray<Callback>();
    private Activity activity;
    /**
     * Starts at 1 and counts up, so requests waiting at the same time never share a code.
     */
    private int nextRequestCode = 1;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * A permission already held is answered at once; otherwise the activity asks the user.
     */
    public void request(String permission, Callback callback) {
        // Already granted: the callback runs before request returns, and no code is used.
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true);
            return;
        }
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        // One permission per request, so grantResults[0] is its answer.
        activity.requestPermissions(new String[] { permission }, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Codes with no waiting callback, such as ones already answered, are ignored.
        Callback callback = pending.get(requestCode);
        if (callback != null) {
            pending.remove(requestCode);
            // An empty result array, which Android delivers when the request is interrupted,
            // counts as denied.
            callback.onResult(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
