/*
 * Picks camera sizes whose height-to-width ratio best matches a target width and height. Both
 * public methods call getAdapterSize with a minimum height of 1000 and differ only in tolerance:
 * 0.001 for preview sizes and 0.01 for picture sizes. Matching sizes come back largest width
 * first, and the list is empty when no size is at least 1000 tall.
 */
package com.fenberia.coffice.tools;

import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @class describe Camera相关工具类
 */
public class CameraUtils {
    /**
     * 根据预览尺寸获取结果尺寸
     *
     * @param previewSizes 预览尺寸
     * @param width        宽度
     * @param height       高度
     * @return
     */
    public static List<Size> getAdapterPreviewSize(List<Size> previewSizes, int width, int height) {
        return getAdapterSize(previewSizes,width,height,1000,0.001);
    }

    /**
     * 根据图片尺寸获取结果尺寸
     *
     * @param pictureSizes 图片尺寸
     * @param width        宽度
     * @param height       高度
     * @return
     */
    public static List<Size> getAdapterPictureSize(List<Size> pictureSizes, int width, int height) {
        return getAdapterSize(pictureSizes,width,height,1000,0.01);
    }
    private static List<Size> getAdapterSize(List<Size> previewSizes, int width,int height, int least, double range) {
        List<Size> result = new ArrayList<>();
        // The target ratio is taken as short side over long, so 1080x2340 and 2340x1080 both give
        // about 0.4615.
        double ratio = (double) width / (double) height;
        if(ratio > 1){
            ratio = (double) height / (double) width;
        }
        double minR = 1d;
        // The first pass finds the smallest ratio gap among sizes that are tall enough; minR
        // starts at 1, so a gap of 1 or more never counts.
        for (Size size : previewSizes) {
            // 高宽比值
            double itemRatio = (double) size.height / (double) size.width;
            // 绝对值差值
            double absRatio = Math.abs(itemRatio - ratio);
            if (size.height >= least && absRatio < minR) {
                minR = absRatio;
            }
        }
        for (Size size : previewSizes) {
            // 高宽比值
            double itemRatio = (double) size.height / (double) size.width;
            // 绝对值差值
            double absRatio = Math.abs(itemRatio - ratio);
            // The second pass keeps every tall-enough size within range of that best gap; with
            // target 0.4615, a 2340x1080 size (gap near 0) stays, while 1920x1080 (ratio 0.5625,
            // gap 0.101) is dropped.
            if (size.height >= least && absRatio < (minR + range)) {
                result.add(size);
            }
        }
        Collections.sort(result, new Comparator<Size>() {
            @Override
            public int compare(Size o1, Size o2) {
                // The arguments are swapped so the list sorts by width in descending order.
                return Integer.compare(o2.width, o1.width);
            }
        });
        return result;
    }
}
