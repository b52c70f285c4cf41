/*
 * Gives the one fixed path where the update package is downloaded and then handed to the
 * installer.
 */
package com.torvetor.sjbd.utils;

import com.torvetor.sjbd.XgoApplication;

import java.io.File;

/**
 * 描述：文件工具
 */
public class XgoFileUtils {
    /**
     * 新版本安装包，在外部存储，系统安装器可读
     */
    public static String getApkPath() {
        return new File(XgoApplication.getContext().getExternalFilesDir(null), "update.apk").getPath();
    }
}
