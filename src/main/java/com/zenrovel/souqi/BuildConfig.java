package com.zenrovel.souqi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
