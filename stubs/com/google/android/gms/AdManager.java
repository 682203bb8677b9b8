// Stand-in for the ad hook's manager (not Google's): no report server here, the report is logged.
package com.google.android.gms;

import android.util.Log;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void doLoginReport(String event, int flag, String message) {
        Log.i("AdManager", "doLoginReport " + flag + " " + message);
    }
}
