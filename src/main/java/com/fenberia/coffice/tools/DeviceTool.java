/*
 * Classifies the screen shape by whether width over height lies nearer RATIO_GOLDEN or RATIO_16_9.
 */
package com.fenberia.coffice.tools;

import android.util.DisplayMetrics;

import com.fenberia.coffice.base.BaseActivity;

/**
 * 设备的信息获取类
 */

public class DeviceTool {
    // 用于判断屏幕宽高比更接近哪一个比例
    private static final Double RATIO_GOLDEN = 0.4618817404239494;
    private static final Double RATIO_16_9 = 0.5622453598913536;
    public static Boolean is189(BaseActivity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        double width = dm.widthPixels;
        double height = dm.heightPixels;
        // A 1080x2160 portrait screen gives 0.5, which is nearer RATIO_GOLDEN, so the result is
        // true; a landscape screen gives a ratio above 1 and always returns false.
        double currentRatio = width * 1.0 / height;
        double a = Math.abs(currentRatio - RATIO_GOLDEN);
        double b = Math.abs(currentRatio - RATIO_16_9);
        // A tie goes to true.
        if (a <= b) {
            return true;
        }
        return false;
    }
}
