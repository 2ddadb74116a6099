/*
 * Application subclass that, on process start, keeps a static reference to itself and then sets up
 * toasts, Paper storage, sharing, statistics and the crash handler in a fixed order. Push, MobSDK
 * and StatService setup are held back in initSDK, which another caller must invoke, so they start
 * only when that caller decides. The static getters expose the instance and its context to code
 * that has no Context of its own.
 */
package com.fenberia.coffice;

import android.content.Context;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.fenberia.coffice.handler.CrashHandler;
import com.fenberia.coffice.jpush.TagAliasOperatorHelper;
import com.fenberia.coffice.plugin.SharePlugin;
import com.fenberia.coffice.plugin.StatisticsPlugin;
import com.fenberia.coffice.tools.Toaster;
import com.mob.MobSDK;

import io.dcloud.application.DCloudApplication;
import io.paperdb.Paper;

public class ZhongLiangApplication extends DCloudApplication {
    private static ZhongLiangApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init() so that anything the init steps reach through getApplication or
        // getAppContext finds the instance; until onCreate runs, app is null.
        app = this;
        init();
    }

    /**
     * 初始化一些工具类之类的
     */
    private void init() {
        initToaster();
        initPaper();
        initMob();
        initBaidu();
        initCrashHandler();
    }

    private void initToaster() {
        Toaster.init(this);
    }

    private void initBaidu() {
        StatisticsPlugin.init(getApplicationContext());
    }

    private void initMob() {
        SharePlugin.init(this);
    }

    /**
     * 初始化极光推送
     */
    private void initJPush() {
        JPushInterface.setDebugMode(false);    // 关闭调试日志
        JCollectionAuth.setAuth(this, true);//授权数据采集
        JPushInterface.init(this);     // 初始化 JPush
        TagAliasOperatorHelper.getInstance().init(getApplicationContext());
    }

    /**
     * 初始化极光推送、MobSDK和百度统计
     */
    public void initSDK() {
        initJPush();

        // 同意隐私政策
        MobSDK.submitPolicyGrantResult(true, null);
        MobSDK.init(this);

        // 初始化时授权启动
        StatService.setAuthorizedState(this, true);
        StatService.start(this);

    }


    public static Context getAppContext() {
        return app.getApplicationContext();
    }

    public static ZhongLiangApplication getApplication() {
        return app;
    }

    private void initPaper() {
        Paper.init(getApplicationContext());
    }

    private void initCrashHandler(){
        CrashHandler.getInstance().init(this);
    }
}
