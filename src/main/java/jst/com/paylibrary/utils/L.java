/*
 * Debug logging that uses the given class's simple name as the tag.
 */
package jst.com.paylibrary.utils;

import android.util.Log;

/**
 * 日志：以类的简单名为 tag
 */
public class L {

    public static void d(Class<?> clazz, String msg) {
        Log.d(clazz.getSimpleName(), msg);
    }
}
