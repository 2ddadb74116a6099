/*
 * Starts face verification: startFace keeps the caller's listener in the shared singleton and then
 * launches FaceActivity. getOnFaceResultListener hands that stored listener back to whatever reads
 * it later. Only one listener is held at a time, so each startFace call replaces the previous one.
 */
package com.fenberia.coffice.module.face;

import android.content.Context;
import android.content.Intent;

/**
 * 人脸验证管理器，验证入口
 */
public class FaceManager {

    private static FaceManager instance;

    private FaceManager() {
    }

    public static FaceManager getInstance() {
        // Creation and return both happen under the class lock, so threads racing on the first
        // call still share one instance.
        synchronized (FaceManager.class){
            if (instance == null){
                instance = new FaceManager();
            }
            return instance;
        }
    }

    private OnFaceResultListener listener;

    /**
     * 获取人脸监听器
     * @return 监听器
     */
    public OnFaceResultListener getOnFaceResultListener(){
        return listener;
    }

    /**
     * 启动人脸验证
     * @param context 上下文
     * @param listener 人脸结果监听器
     */
    public void startFace(Context context, OnFaceResultListener listener){
        this.listener = listener;
        Intent intent = new Intent(context, FaceActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a FaceActivity already on top of the task
        // instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 人脸验证结果监听器
     */
    public interface OnFaceResultListener{
        /**
         * 验证成功回调
         * @param image 验证结果
         */
        void onSuccess(String image);
    }
}
