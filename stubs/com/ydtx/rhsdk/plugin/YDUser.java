// Stand-in for the sign-in SDK's user plug-in. With no channel plug-in to ask, every feature is
// supported, and exit() is a confirmed quit: it finishes the activity YDSDK.init was given.
package com.ydtx.rhsdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.ydtx.rhsdk.YDSDK;

public class YDUser {
    private static final String TAG = "YDUser";
    private static final YDUser INSTANCE = new YDUser();

    public static YDUser getInstance() {
        return INSTANCE;
    }

    public boolean isSupport(String feature) {
        return true;
    }

    public void exit() {
        Log.i(TAG, "exit");
        Activity activity = YDSDK.getInstance().getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
