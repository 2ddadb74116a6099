/*
 * Runs an H5 web app as the home screen in response to core SDK callbacks. When core init ends,
 * the app starts at once if agreement is already stored. Otherwise a protocol dialog appears: its
 * positive button stores agreement and starts the app, and any other button ends the process. The
 * started app's main view is inserted hidden at the bottom of rootView and made visible when
 * loading completes. It is removed again when the app stops, and closing the splash notifies the
 * optional OnH5LoadFinishedListener.
 */
package com.fenberia.coffice.listener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenberia.coffice.config.PaperKey;
import com.fenberia.coffice.dialog.ProtocolDialog;
import com.fenberia.coffice.tools.Logger;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * 无菜单H5作为首页时候的监听类
 */
@SuppressWarnings("all")
public class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
    private static final String TAG = "WebappModeListener";
    @Deprecated
    private ImageView splashView = null;
    /**
     * Handle returned by SDK.startWebApp; it stays null until startWebApp has run, and onCoreStop,
     * the status callback and the stop listener all read it.
     */
    private IApp app = null;
    private Activity activity;
    private OnH5LoadFinishedListener onH5LoadFinishedListener;
    /**
     * Container that receives the web app's main view at child index 0.
     */
    private ViewGroup rootView;

    public WebappModeListener(Activity activity, ViewGroup viewGroup) {
        this.activity = activity;
        rootView = viewGroup;
    }

    @Override
    public void onCoreInitEnd(ICore coreHandler) {
        // The stored choice decides whether the dialog appears; once agreeProtocol has saved true,
        // later core starts go straight to startWebApp.
        if (PaperKey.isAgreeProtocol()) {
            startWebApp();
        } else {
            showProtocol();
        }
    }

    @Override
    public void onCoreReady(ICore coreHandler) {
        SDK.initSDK(coreHandler);
        SDK.requestAllFeature();
        ImageLoaderUtil.initImageLoaderL(activity);
    }

    @Override
    public boolean onCoreStop() {
        app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
        return false;
    }


    /**
     * 统一背景创建
     */
    @Override
    public Object onCreateSplash(Context context) {
        Logger.i(TAG, "统一背景页面创建");
        // Returning null supplies no custom splash view.
        return null;
    }

    /**
     * 统一背景关闭
     */
    @Override
    public void onCloseSplash() {
        Logger.i(TAG, "统一背景页面关闭");
        // The load-finished callback is triggered by this splash close, not by a status code from
        // startWebApp; with no listener registered nothing happens.
        if (onH5LoadFinishedListener != null)
            onH5LoadFinishedListener.onFinish();
    }


    public void setOnH5LoadFinishedListener(OnH5LoadFinishedListener onH5LoadFinishedListener) {
        this.onH5LoadFinishedListener = onH5LoadFinishedListener;
    }

    /**
     * 展示协议
     */
    private void showProtocol() {
        ProtocolDialog dialog = new ProtocolDialog(activity);
        // Every button other than the positive one, such as negative or neutral, counts as
        // refusal.
        dialog.setOnClickListener((dialogInterface, which) -> {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                //不同意
                refuseProtocol();
            } else {
                //同意条款
                agreeProtocol();
            }
        });
        dialog.show();
    }

    private void agreeProtocol() {
        // Agreement is saved before starting, so the dialog is skipped on later launches.
        PaperKey.setAgreeProtocol(true);
        startWebApp();
    }

    private void refuseProtocol() {
        // Refusing ends the app: the process is killed, with System.exit as a second step.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * 允许协议，启动默认APP
     */
    private void startWebApp() {
        // Starts the app at the fixed path with an empty JSON argument; this object is passed as
        // the last argument, the one that takes the splash handler.
        app = SDK.startWebApp(activity, "/apps/H56EA57A8", "{}",
                (status, args) -> {
                    switch (status) {
                        // 页面视图就绪
                        case -1:
                            // The view is hidden and detached from any current parent first,
                            // because an Android view that already has a parent cannot be added to
                            // another; index 0 puts it below rootView's other children.
                            View view = ((IWebview) args).obtainApp().obtainWebAppRootView().obtainMainView();
                            view.setVisibility(View.GONE);
                            if (view.getParent() != null) {
                                ViewGroup viewParent = (ViewGroup) view.getParent();
                                viewParent.removeView(view);
                            }
                            rootView.addView(view, 0);
                            break;
                        case 0:
                            Logger.i(TAG, "首页开始加载");
                            break;
                        case 3:
                            // args carries the progress value, logged as for example 45/100.
                            Logger.i(TAG, "首页加载进度" + args + "/100");
                            break;
                        case 1:
                            Logger.i(TAG, "首页加载完成");
                            // Reveals the view that case -1 added hidden.
                            app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
                            break;
                    }
                    // The callback returns null for every status.
                    return null;
                },
                this);
        app.setIAppStatusListener(new IApp.IAppStatusListener() {
            @Override
            public boolean onStop() {
                // Takes the main view back out of rootView when the app stops; false is the value
                // handed back to the SDK.
                rootView.removeView(app.obtainWebAppRootView().obtainMainView());
                Logger.w(TAG, "App运行停止");
                return false;
            }

            @Override
            public void onStart() {
                Logger.w(TAG, "独立应用启动时触发事件");
            }

            @Override
            public void onPause(IApp iAppOld, IApp iAppNew) {
                Logger.w(TAG, "WebApp暂停运行时触发事件");
            }

            @Override
            public String onStoped(boolean b, String s) {
                return null;
            }
        });
    }

    public interface OnH5LoadFinishedListener {
        void onFinish();
    }
}
