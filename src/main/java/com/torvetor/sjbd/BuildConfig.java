package com.torvetor.sjbd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
