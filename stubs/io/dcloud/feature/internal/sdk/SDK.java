package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;

/**
 * Stand-in for the io.dcloud hybrid host's SDK entry: starts a web app in an activity's WebView.
 */
public class SDK {

    public enum IntegratedMode {
        WEBAPP
    }

    /**
     * Told of the start: -1 with the IWebview (its view is ready), 0 (loading), 3 with the
     * progress out of 100, 1 (loaded).
     */
    public interface StateCallback {
        Object onCallBack(int status, Object args);
    }

    /** The stand-in core needs no set-up. */
    public static void initSDK(ICore core) {
    }

    /** Plugins are looked up when first called (assets/data/dcloud_properties.xml). */
    public static void requestAllFeature() {
    }

    /**
     * Loads assets appPath/www/index.html in a new WebView of the activity and returns the app at
     * once; the callback and the splash's close follow, posted to the main thread.
     */
    public static IApp startWebApp(Activity activity, String appPath, String args,
                                   StateCallback callback, IOnCreateSplashView splash) {
        splash.onCreateSplash(activity);
        WebApp app = new WebApp(activity);
        app.loadUrl("file:///android_asset" + appPath + "/www/index.html");
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCallBack(-1, app);
            callback.onCallBack(0, null);
            callback.onCallBack(3, 100);
            callback.onCallBack(1, null);
            splash.onCloseSplash();
        });
        return app;
    }
}
