package pl.draterel.humiditycalculator;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
