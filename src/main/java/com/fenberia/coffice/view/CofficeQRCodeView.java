/*
 * Extends a ZBar-based scanner view so that when a camera frame or bitmap yields no readable code,
 * the same image is decoded again with its colors inverted, which lets light-on-dark codes be
 * read. Both decode overrides use the same test: a result counts only if it is non-null and its
 * private "result" field, read by reflection in getResult, is non-empty.
 */
package com.fenberia.coffice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.ScanResult;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.fenberia.coffice.tools.BitmapUtils;
import com.fenberia.coffice.tools.ObjectUtils;

import java.lang.reflect.Field;

/**
 * 自定义二维码识别类
 * 增加对反色二维码识别
 */
public class CofficeQRCodeView extends ZBarView {
    public CofficeQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CofficeQRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ScanResult processData(byte[] data, int width, int height, boolean isRetry) {
        ScanResult scanResult = super.processData(data, width, height, isRetry);
        // Camera frames arrive as YUV bytes, so the retry first builds a Bitmap, inverts it, and
        // then calls super.processBitmapData directly so that the override below does not invert
        // the image a second time.
        return (null != scanResult && !ObjectUtils.isEmpty(getResult(scanResult)))
                ? scanResult : super.processBitmapData(BitmapUtils.invertBitmap(BitmapUtils.getYUVBitmap(data, width, height)));
    }

    @Override
    protected ScanResult processBitmapData(Bitmap bitmap) {
        ScanResult scanResult = super.processBitmapData(bitmap);
        // Calls super rather than this, so each bitmap gets at most one inverted retry. The
        // retry's result is returned as is, even when it is null.
        return (null != scanResult && !ObjectUtils.isEmpty(getResult(scanResult)))
                ? scanResult : super.processBitmapData(BitmapUtils.invertBitmap(bitmap));
    }

    /**
     * 自动聚焦
     */
    public void autoFocus() {
        // The callback is null, so nothing is notified when focusing finishes.
        mCamera.autoFocus(null);
    }

    /**
     * 获取二维码内容
     * @param scanResult cn.bingoogolapple.qrcode.core.ScanResult
     * @return 二维码内容，获取失败时为null
     */
    private String getResult(ScanResult scanResult) {
        String result = null;
        try {
            // getDeclaredField searches only the exact runtime class. A lookup failure, or a null
            // field value whose toString throws, is swallowed and leaves null, which the callers
            // treat as no result.
            Field f = scanResult.getClass().getDeclaredField("result");
            f.setAccessible(true);
            result = f.get(scanResult).toString();
        } catch (Exception ignored) {
        }
        return result;
    }
}
