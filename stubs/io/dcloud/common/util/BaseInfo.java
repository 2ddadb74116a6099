package io.dcloud.common.util;

/**
 * Stand-in for the io.dcloud hybrid host's shared settings: the status bar colour, -111111 until set.
 */
public class BaseInfo {
    public static int mDeStatusBarBackground = -111111;
}
