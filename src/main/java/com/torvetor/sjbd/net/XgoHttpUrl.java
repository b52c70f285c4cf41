/*
 * Builds service addresses from constants: IS_DEBUG picks test or production values for both the
 * web page and the API host, and the version check is host plus /webapp/v1/version/android/.
 */
package com.torvetor.sjbd.net;

public class XgoHttpUrl {
    private static final boolean IS_DEBUG = false;
    private static final String APP_NAME = "webapp";
    private static final String VERSION = "v1";
    private static final String ROOT_DEBUG = "service.test.videoapp.example:8080";
    private static final String ROOT = "service.videoapp.example";
    private static String WEB_ROOT_URL_DEBUG = "http://app.m.test.videoapp.example/info/video.html?n=9";
    private static String WEB_ROOT_URL = "http://app.m.videoapp.example/info/video.html?n=9";
    /**
     * Computed once at class load; callers must add the scheme themselves because this value has
     * none.
     */
    public static String UPDATE_VERSION_URL = getHost()
            + getPath()
            +"/version/android/";

    public static String getWebUrl(){
        return IS_DEBUG ? WEB_ROOT_URL_DEBUG:WEB_ROOT_URL;
    }
    public static String getHost() {
        return IS_DEBUG ? ROOT_DEBUG : ROOT;
    }

    private static String getPath() {
        return "/" + APP_NAME + "/" + VERSION;
    }
}
