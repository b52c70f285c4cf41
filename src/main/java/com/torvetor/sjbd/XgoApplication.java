/*
 * Stores the Application in a static field when onCreate runs. getContext gives null until then,
 * so static helpers that use it must not run earlier.
 */
package com.torvetor.sjbd;

import android.app.Application;
import android.content.Context;

/**
 * 描述：应用，保存全局 Context
 */
public class XgoApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
