package com.elmera.ewater;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
