package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Part of the io.dcloud hybrid host stand-in: the running web app, one WebView in its activity,
 * acting as the IApp, its root view, the IWebview and its frame. The WebView carries the plugin
 * bridge as the JavaScript interface "NativeBridge".
 */
public final class WebApp implements IApp, IWebAppRootView, IWebview, IFrameView {
    private static final Map<Activity, WebApp> RUNNING = new WeakHashMap<>();

    private final Activity activity;
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<SysEventType, List<ISysEventListener>> sysEventListeners = new EnumMap<>(SysEventType.class);
    private final Map<String, StandardFeature> features = new HashMap<>();
    private Map<String, String> registry;
    private IAppStatusListener statusListener;

    WebApp(Activity activity) {
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "NativeBridge");
        RUNNING.put(activity, this);
    }

    /** The web app running in the activity, or null. */
    public static WebApp of(Activity activity) {
        return RUNNING.get(activity);
    }

    /**
     * The page's plugin call: the registered feature's instance (made and started once) gets
     * action(IWebview, JSONArray) with argsJson, a JSON array, on the main thread.
     */
    @JavascriptInterface
    public void exec(String feature, String action, String argsJson) {
        mainHandler.post(() -> {
            try {
                String className = registry().get(feature);
                StandardFeature plugin = features.get(className);
                if (plugin == null) {
                    plugin = (StandardFeature) Class.forName(className).getDeclaredConstructor().newInstance();
                    plugin.onStart(activity, null, null);
                    features.put(className, plugin);
                }
                plugin.getClass().getMethod(action, IWebview.class, JSONArray.class)
                        .invoke(plugin, this, new JSONArray(argsJson));
            } catch (Exception e) {
                throw new RuntimeException("plugin call " + feature + "." + action + " failed", e);
            }
        });
    }

    /** Feature name to class name, read once from assets/data/dcloud_properties.xml. */
    private Map<String, String> registry() throws Exception {
        if (registry == null) {
            registry = new HashMap<>();
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(activity.getAssets().open("data/dcloud_properties.xml"))
                    .getElementsByTagName("feature");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                registry.put(node.getAttribute("name"), node.getAttribute("value"));
            }
        }
        return registry;
    }

    /**
     * Hands an activity event to the listeners registered for its type; true if one took it.
     * Otherwise the back key steps back in the WebView's history when it can (on key up; key down
     * only reports that it will).
     */
    public boolean onSysEvent(SysEventType type, Object args) {
        boolean taken = false;
        List<ISysEventListener> listeners = sysEventListeners.get(type);
        if (listeners != null) {
            for (ISysEventListener listener : new ArrayList<>(listeners)) {
                taken |= listener.onExecute(type, args);
            }
        }
        if (!taken && (type == SysEventType.onKeyDown || type == SysEventType.onKeyUp)
                && (Integer) ((Object[]) args)[0] == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (type == SysEventType.onKeyUp) {
                webView.goBack();
            }
            taken = true;
        }
        return taken;
    }

    /** Ends the web app: its status listener is told and the WebView destroyed. */
    public void stop() {
        RUNNING.remove(activity);
        if (statusListener != null) {
            statusListener.onStop();
        }
        webView.destroy();
    }

    @Override
    public IWebAppRootView obtainWebAppRootView() {
        return this;
    }

    @Override
    public View obtainMainView() {
        return webView;
    }

    @Override
    public void setIAppStatusListener(IAppStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void registerSysEventListener(ISysEventListener listener, SysEventType type) {
        sysEventListeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    @Override
    public void unregisterSysEventListener(ISysEventListener listener, SysEventType type) {
        List<ISysEventListener> listeners = sysEventListeners.get(type);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public IApp obtainApp() {
        return this;
    }

    @Override
    public IFrameView obtainFrameView() {
        return this;
    }
}
