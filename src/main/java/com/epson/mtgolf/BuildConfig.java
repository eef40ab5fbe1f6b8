package com.epson.mtgolf;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
