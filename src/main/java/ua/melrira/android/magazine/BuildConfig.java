package ua.melrira.android.magazine;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
