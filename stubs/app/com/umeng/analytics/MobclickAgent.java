/* Stand-in for Umeng analytics, a remote service: logs each session event. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onResume(Context context) {
        // This stub only logs, while real Umeng records the session start and sends analytics.
        Log.i("Umeng", "onResume");
    }

    public static void onPause(Context context) {
        Log.i("Umeng", "onPause");
    }
}
