/*
 * Looks up strings and shows toasts through the Context that XgoApplication stores, so callers
 * need no Context of their own but must run after XgoApplication.onCreate.
 */
package com.torvetor.sjbd.utils;

import android.widget.Toast;

import com.torvetor.sjbd.XgoApplication;

/**
 * 描述：UI 工具
 */
public class XgoUIUtils {
    public static String getString(int resId) {
        return XgoApplication.getContext().getString(resId);
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(XgoApplication.getContext(), text, duration).show();
    }
}
