package com.allenliu.versionchecklib.core;

/**
 * Configuration for default
 *
 */
public class Configuration {
    /**
     * Compile-time constant: callers inline its value, so changing it requires recompiling them.
     */
    public static final int PROGRESS_SLOP = 1;

}
