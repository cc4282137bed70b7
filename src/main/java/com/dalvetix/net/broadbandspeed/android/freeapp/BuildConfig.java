package com.dalvetix.net.broadbandspeed.android.freeapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
