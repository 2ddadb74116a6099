package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;
import io.dcloud.feature.internal.sdk.WebApp;

/**
 * Stand-in for the io.dcloud hybrid host's entry: brings the core up for an activity and hands it
 * that activity's events and life cycle.
 */
public class EntryProxy {
    private final ICore.ICoreStatusListener listener;

    private EntryProxy(ICore.ICoreStatusListener listener) {
        this.listener = listener;
    }

    public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        return new EntryProxy(listener);
    }

    /** The core comes up; the listener hears of it on the main thread, as a real start is asynchronous. */
    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode,
                         IOnCreateSplashView splash) {
        ICore core = new ICore() {
        };
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onCoreReady(core);
            listener.onCoreInitEnd(core);
        });
    }

    /** Hands the event to the activity's running web app; true if it took it. */
    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        WebApp app = WebApp.of(activity);
        return app != null && app.onSysEvent(type, args);
    }

    public void onPause(Activity activity) {
        WebApp app = WebApp.of(activity);
        if (app != null) {
            ((WebView) app.obtainMainView()).onPause();
        }
    }

    public void onResume(Activity activity) {
        WebApp app = WebApp.of(activity);
        if (app != null) {
            ((WebView) app.obtainMainView()).onResume();
        }
    }

    /** The activity ends: so does its web app. */
    public void onStop(Activity activity) {
        destroy(activity);
    }

    /** Nothing of the host's state depends on a new intent. */
    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void destroy(Activity activity) {
        WebApp app = WebApp.of(activity);
        if (app != null) {
            app.stop();
        }
    }

    /** The WebView follows the configuration itself: nothing to keep. */
    public void onConfigurationChanged(Activity activity, int orientation) {
    }
}
