/*
 * Null-safe emptiness checks for text and for collections, treating null the same as empty.
 */
package com.fenberia.coffice.tools;

import java.util.Collection;

/**
 * 对象判空工具
 */
public class ObjectUtils {

    /**
     * @return 字符串为null或长度为0时为true
     */
    public static boolean isEmpty(CharSequence text) {
        // Text made only of whitespace, such as a single space, counts as not empty.
        return text == null || text.length() == 0;
    }

    /**
     * @return 集合为null或没有元素时为true
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
