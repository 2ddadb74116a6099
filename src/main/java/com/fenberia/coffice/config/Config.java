/*
 * Shared constants: a timeout in seconds and the intent extra key for scan results.
 */
package com.fenberia.coffice.config;

/**
 * 常量类
 */
@SuppressWarnings("unused")
public class Config {
    public static final int TIME_OUT_SECOND = 5;

    /**
     * 扫一扫携带的内容
     */
    public static final String EXTRA_SCAN_RESULT = "scan_result";


}
