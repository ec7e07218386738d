package com.nordatec.kssmk;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
