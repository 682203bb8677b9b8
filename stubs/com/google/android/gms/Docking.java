// Stand-in for the ad hook's entry point (not Google's): it logs the activity it is handed.
package com.google.android.gms;

import android.app.Activity;
import android.util.Log;

public class Docking {
    public static void fromActivityOnCreate(Activity activity) {
        Log.i("Docking", "fromActivityOnCreate " + activity.getClass().getSimpleName());
    }
}
