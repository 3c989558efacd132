package com.lanrenia.greenflag;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
