package org.ixrivia.chemicalsafetydatabase;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
