// Stand-in for the analytics SDK's event call: no analytics service here, the event is logged.
package com.tendcloud.tenddata;

import android.util.Log;

public class y1 {
    public static void a(String eventId, String label, String value) {
        Log.i("y1", "event " + eventId + " " + label + " " + value);
    }
}
