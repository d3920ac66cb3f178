package com.calbetec;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
