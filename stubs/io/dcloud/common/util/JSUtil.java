package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the io.dcloud hybrid host's plugin answer: runs
 * {@code javascript:hostCallback("<callbackId>",<status>,<message JSON>,<keepCallback>)} in the
 * calling web view. Each '%' (only found inside JSON strings) is written as the JSON escape of
 * code 0x25, since a javascript: URL is percent-decoded before it runs.
 */
public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        callback(webview, callbackId, message.toString(), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        callback(webview, callbackId, message.toString(), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        callback(webview, callbackId, JSONObject.quote(message), status, keepCallback);
    }

    private static void callback(IWebview webview, String callbackId, String json, int status, boolean keepCallback) {
        String js = "hostCallback(" + JSONObject.quote(callbackId) + "," + status + "," + json + "," + keepCallback + ")";
        webview.loadUrl("javascript:" + js.replace("%", "\\u0025"));
    }
}
