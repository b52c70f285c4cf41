/* Stand-in for Umeng analytics, a remote service: logs what it is told. */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
    public static void enableEncrypt(boolean enable) {
        // This stub only logs, while real Umeng switches encryption of its reports on or off.
        Log.i("Umeng", "enableEncrypt " + enable);
    }
}
