/*
 * Loads, scales, recompresses, inverts and Base64-encodes Android bitmaps. The path helpers decode
 * a file with getBitmapByPath and can shrink it to a width with getThumbBitmapByWidth.
 * getThumbBitmapBySize then lowers JPEG quality until the bytes fit a kilobyte budget, and the
 * result is encoded as Base64 without line breaks. bitmapToBase64 and bitmapToByteArray instead
 * write lossless PNG at full size. All methods are static and keep no state.
 */
package com.fenberia.coffice.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * bitmap 图片相关操作类
 */

public class BitmapUtils {

    /**
     * 根据本地路径获取图片
     *
     * @param localPath 本地图片路径
     * @return
     */
    public static Bitmap getBitmapByPath(String localPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(localPath);
        // A decoded image in another config, such as RGB_565, is redrawn onto a new ARGB_8888
        // bitmap of the same size, so callers get 32-bit pixels; a null decode result passes
        // through as null.
        if (bitmap!=null&&bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap result =Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap = result;
        }
        return bitmap;
    }
    /**
     * 根据所给的制定宽度进行等比例缩放，如果宽度大于原图，返回原图
     * @param bitmap
     * @param wantDisplayWidth
     * @return
     */
    public static Bitmap getThumbBitmapByWidth(Bitmap bitmap,int wantDisplayWidth){
        if (bitmap==null){
            return null;
        }else {
            // An image already no wider than the target is returned as the same object and is
            // never enlarged.
            if (bitmap.getWidth()<=wantDisplayWidth){
                return bitmap;
            }else {
                // Height keeps the aspect ratio with integer truncation: a 4000x3000 image at
                // width 1080 gives 3000*1080/4000 = 810.
                int wantDisplayHeight=bitmap.getHeight()*wantDisplayWidth/bitmap.getWidth();

                Bitmap resultBitmap=Bitmap.createScaledBitmap(bitmap,wantDisplayWidth,wantDisplayHeight,true);
                return resultBitmap;
            }
        }
    }

    /**
     * 将图片输出为指定的大小(单位K)
     * @param bitmap
     * @param targetSizek
     * @return
     */
    public static byte [] getThumbBitmapBySize(Bitmap bitmap,int targetSizek){
        byte [] resultBitmapBytes;
        if (bitmap==null){
            return null;
        }else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bitmapQuality=100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, baos);
            // Size is counted in whole kilobytes by integer division, so with targetSizek 100 an
            // output of 103,423 bytes counts as 100 KB and ends the loop. Quality falls in steps
            // of 5 from 100 and stops at 0, so at most 21 encodes run and the result can still
            // exceed the budget.
            while (baos.toByteArray().length/1024>targetSizek&&bitmapQuality>0){
                bitmapQuality-=5;
                baos.reset();//重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, baos);//按bitmapQuality%压缩，把压缩后的数据存放到baos中
            }
            resultBitmapBytes = baos.toByteArray();
        }
        return resultBitmapBytes;
    }
    /**
     * 将base64字符串转换为bitmap
     * @param string
     * @return
     */
    public static Bitmap base64ToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Input must be Base64 without line breaks, matching the encoders here; any decoding
            // failure leaves the result null.
            bitmapArray = Base64.decode(string, Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
        }
        return bitmap;
    }
    /**
     * 将bitmap转换成base64字符串
     * @param bitmap
     * @return base64 字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap yields an empty string, not null, unlike getBase64BitmapByPath for a
        // missing file.
        if(bitmap==null){
            return "";
        }
        String result = "";
        byte[] bitmapBytes = bitmapToByteArray(bitmap);
        if (bitmapBytes != null) {
            result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
        }
        return result;
    }
    /**
     * 将bitmap转成 Byte数组
     *
     * @param bitmap
     * @return
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap==null){
            return null;
        }else {
            byte[] result = new byte[0];
            ByteArrayOutputStream baos = null;
            try {
                if (bitmap != null) {
                    baos = new ByteArrayOutputStream();
                    // PNG ignores the quality argument, so this output is lossless and often
                    // larger than the JPEG bytes from getThumbBitmapBySize.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    baos.flush();
                    baos.close();

                    result = baos.toByteArray();
                }
            } catch (IOException e) {
            } finally {
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                }
            }
            // If an IOException interrupts before toByteArray, the empty array set above is
            // returned.
            return result;
        }
    }

    /**
     * 根据路径获取Base64格式的byte
     * @param localPath 本地路径
     * @param wantDisplayWidth 压缩显示宽度
     * @param targetSizek 输出的最大体积
     * @return
     */
    public static String getBase64BitmapByPath(String localPath,int wantDisplayWidth,int targetSizek){
        String result;
        File file=new File(localPath);
        // A missing file gives null, while an existing file that fails to decode gives an empty
        // string through getBase64Bitmap.
        if (file.exists()){
            Bitmap displayBitmap=getBitmapByPath(localPath);
            result=getBase64Bitmap(displayBitmap,wantDisplayWidth,targetSizek);
        }else {
            result=null;
        }
        return result;
    }

    /**
     * 根据本地路径获取Base64格式的String
     * @param localPath 本地图片路径
     * @param targetSizek 图片输出体积
     * @return base64String
     */
    public static String getBase64BitmapByPath(String localPath,int targetSizek){
        String result;
        File file=new File(localPath);
        if (file.exists()){
            Bitmap displayBitmap=getBitmapByPath(localPath);
            result=getBase64Bitmap(displayBitmap,targetSizek);
        }else {
            result=null;
        }
        return result;
    }

    /**
     * 获取指定显示宽度和体积的图片Base64
     * @param originalBitmap 原始bitmap
     * @param wantDisplayWidth 想要显示的宽度
     * @param targetSizek 要压缩到的大小
     * @return
     */
    public static String getBase64Bitmap(Bitmap originalBitmap,int wantDisplayWidth,int targetSizek){
        String result;
        if (originalBitmap==null){
            result="";
        }else {
            Bitmap thumbBitmap = getThumbBitmapByWidth(originalBitmap, wantDisplayWidth);
            // Width scaling runs before size compression so the quality search works on the
            // smaller image.
            byte [] bitmapBytes=getThumbBitmapBySize(thumbBitmap,targetSizek);
            result=Base64.encodeToString(bitmapBytes,Base64.NO_WRAP);
        }
        return result;
    }

    /**
     * 获取指定体积的图片Base64
     * @param originalBitmap 原始bitmap
     * @param targetSizek 要压缩到的大小
     * @return
     */
    public static String getBase64Bitmap(Bitmap originalBitmap,int targetSizek){
        String result;
        if (originalBitmap==null){
            result="";
        }else {
            // Without the width step, the full-size image is reduced only by lowering JPEG
            // quality.
            byte [] bitmapBytes=getThumbBitmapBySize(originalBitmap,targetSizek);
            result=Base64.encodeToString(bitmapBytes,Base64.NO_WRAP);
        }
        return result;
    }

    /**
     * 获取指定显示宽度和体积的图片bitmap
     * @param originalBitmap 原始bitmap
     * @param wantDisplayWidth 想要显示的宽度
     * @param targetSizek 要压缩到的大小
     * @return
     */
    public static Bitmap getBitmap(Bitmap originalBitmap,int wantDisplayWidth,int targetSizek){
        Bitmap result;
        if (originalBitmap==null){
            result=null;
        }else {
            Bitmap thumbBitmap = getThumbBitmapByWidth(originalBitmap, wantDisplayWidth);
            byte[] bitmapBytes = getThumbBitmapBySize(thumbBitmap, targetSizek);
            // The returned bitmap is decoded from the compressed JPEG, so it carries compression
            // loss and no transparency.
            result=BitmapFactory.decodeByteArray(bitmapBytes,0,bitmapBytes.length);

        }
        return result;
    }
    /**
     * 反色处理（保留透明度）
     * @param originalBitmap
     * @return
     */
    public static Bitmap invertBitmap(Bitmap originalBitmap){
        int width=originalBitmap.getWidth();
        int height=originalBitmap.getHeight();
        int[] pixels=new int[width*height];
        originalBitmap.getPixels(pixels,0,width,0,0,width,height);

        for(int i=0;i<height;i++){
            for(int j=0;j<width;j++){
                int index=i*width+j;
                // Alpha is kept and each colour channel c becomes 255 - c; for example 0x80FF4000
                // becomes 0x8000BFFF.
                pixels[index]=(pixels[index]>>24&0xff)<<24|(255-(pixels[index]>>16&0xff)&0xff)<<16|(255-(pixels[index]>>8&0xff)&0xff)<<8|(255-(pixels[index]&0xff)&0xff);
            }
        }

        // The new bitmap takes the source config, so an ARGB_8888 source stays ARGB_8888.
        Bitmap resultBitmap=Bitmap.createBitmap(pixels,width,height,originalBitmap.getConfig());
        return resultBitmap;
    }
    /**
     * 将NV21格式的预览数据转为bitmap并旋转90度
     */
    public static Bitmap getYUVBitmap(byte[]bytes,int width,int height){
        YuvImage image = new YuvImage(bytes,
                ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // The frame is first encoded as a full-quality JPEG because BitmapFactory cannot decode
        // raw NV21 data.
        image.compressToJpeg(new Rect(0,0,width,height),100,baos);
        Bitmap bitmap=BitmapFactory.decodeByteArray(baos.toByteArray(),0,baos.size());
        Matrix matrix=new Matrix();
        matrix.setRotate(90);
        // Rotating the whole width-by-height region by 90 degrees swaps the dimensions, so a
        // 640x480 frame becomes a 480x640 bitmap.
        bitmap=Bitmap.createBitmap(bitmap,0,0,width,height,matrix,false);
        return bitmap;
    }
}
