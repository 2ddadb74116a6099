/*
 * Null-safe string equality: two nulls are equal, while null and any string are not.
 */
package jst.com.paylibrary.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 两个字符串是否相等，null 安全
     */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
