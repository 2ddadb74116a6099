/*
 * Connects push events to the H5 page. init stores the calling webview in a static field that all
 * the static notifiers use. Each notifier builds a JavaScript call and loads it into that webview
 * on the UI thread, and does nothing if init has not run yet. setAlias and removeAlias forward to
 * TagAliasOperatorHelper and answer the page at once.
 */
package com.fenberia.coffice.plugin;

import com.fenberia.coffice.jpush.TagAliasOperatorHelper;
import com.fenberia.coffice.tools.Logger;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送H5插件类    向h5提供注册别名、删除别名接口以及接收推送消息回调方法
 * */
public class PushPlugin extends StandardFeature {

    /**
     * Set only by init and never cleared, so it holds the last webview that called init.
     */
    static IWebview iWebview;
    public void init(IWebview iWebview, JSONArray jsonArray){
        Logger.i("PushPlugin", "推送插件初始化成功");
        PushPlugin.iWebview = iWebview;
        String callBackId = jsonArray.optString(0);

        JSONArray result = new JSONArray();
        result.put("初始化成功");

        //结果回调
        JSUtil.execCallback(iWebview, callBackId, result, JSUtil.OK, false);

    }

    /**
     * 接收推送消息的H5方法回调
     * @param message String
     * */
    public static void receiveMessage(String message){
        if(iWebview !=null ){
            //收到消息,把数据传给前端
            Logger.i("推送插件", "推送插件收到消息");
            // toJsArgument makes the payload a JS literal. For example, {"a":1} gives
            // receiveAMessage({"a":1}); and plain text such as hi gives receiveAMessage("hi");.
            final String js = String.format("receiveAMessage(%s);", toJsArgument(message));
            // loadUrl must run on the UI thread, so the call is posted there whatever thread the
            // notifier is called from.
            iWebview.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.i("推送插件", js);
                    iWebview.loadUrl("javascript: " + js);
                }
            });
        }
    }

    /**
     * 消息点击的H5方法回调
     *
     * @param message String
     */
    public static void onMessageClick(String message) {
        if (iWebview != null) {
            //收到消息,把数据传给前端
            Logger.i("推送插件", "推送插件点击收到消息");
            // Same conversion as receiveMessage, but it calls the page's onMessageClick.
            final String js = String.format("onMessageClick(%s);", toJsArgument(message));
            iWebview.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.i("推送插件", js);
                    iWebview.loadUrl("javascript: " + js);
                }
            });
        }
    }

    public void setAlias(final IWebview iWebview, JSONArray jsonArray){
        String callBackId = jsonArray.optString(0);
        String alias = jsonArray.optString(1);
        //设置别名
        TagAliasOperatorHelper.getInstance().setAlias(alias);

        JSONArray result = new JSONArray();
        result.put("设置成功");

        //结果回调
        JSUtil.execCallback(iWebview, callBackId, result, JSUtil.OK, false);
        Logger.i("推送插件", "别名设置成功");
    }

    public void removeAlias(IWebview iWebview, JSONArray jsonArray){
        String callBackId = jsonArray.optString(0);

        //移除别名
        TagAliasOperatorHelper.getInstance().deleteAlias();

        JSONArray result = new JSONArray();
        result.put("移除成功");

        //结果回调
        JSUtil.execCallback(iWebview, callBackId, result, JSUtil.OK, false);

    }

    /**
     * 跳转H5的方法
     * @param url String
     * */
    public static void jumpH5Content(String url){
        Logger.i(PushPlugin.class.getName(), "跳转H5页面：" + url);
        if(iWebview !=null ){
            Logger.i(PushPlugin.class.getName(), "跳转H5页面");
            //url作为JS字符串字面量转义后传入
            final String js =String.format("handleUrl(%s);", JSONObject.quote(url));
            iWebview.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    iWebview.loadUrl("javascript: " + js);
                }
            });
        }
    }

    /**
     * 跳转H5的广告方法
     * @param advertisement String
     * */
    public static void jumpH5Advertisement(String advertisement) {
        if (iWebview != null) {
            //收到消息,把数据传给前端
            Logger.i(PushPlugin.class.getName(), "跳转H5广告页面：" + advertisement);
            // The advertisement text goes through the same object-or-string conversion as
            // receiveMessage.
            final String js = String.format("advertisementDetail(%s);", toJsArgument(advertisement));
            iWebview.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.i("推送插件", js);
                    iWebview.loadUrl("javascript: " + js);
                }
            });
        }
    }

    /**
     * 将JSON对象/数组重新序列化，其他内容作为JS字符串字面量传入
     */
    private static String toJsArgument(String value) {
        // Starts as null, meaning the value has not been converted yet; every path below sets it
        // before use.
        String literal = null;
        if (value != null) {
            String trimmed = value.trim();
            try {
                // Only text that starts with { or [ after trimming is tried as JSON.
                // Re-serializing it gives the page a normalized literal rather than the raw text.
                if (trimmed.startsWith("{")) {
                    literal = new JSONObject(trimmed).toString();
                } else if (trimmed.startsWith("[")) {
                    literal = new JSONArray(trimmed).toString();
                }
            } catch (JSONException e) {
                // Text that looks like JSON but fails to parse falls back to a quoted string; for
                // example, {broken becomes "{broken".
                literal = null;
            }
        }
        if (literal == null) {
            // JSONObject.quote escapes quotes and backslashes, and turns a null value into the
            // empty string literal "".
            literal = JSONObject.quote(value);
        }
        // U+2028 and U+2029 are allowed inside JSON strings but count as line breaks in older
        // JavaScript parsers, so they are escaped to keep the javascript: call parseable.
        return literal.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * 通知H5返回
     */
    public static void notifyH5Back() {
        Logger.i(PushPlugin.class.getName(), "通知H5返回：");
        if (iWebview != null) {
            Logger.i(PushPlugin.class.getName(), "通知H5返回：");
            iWebview.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Fixed call with no arguments, so there is no escaping.
                    iWebview.loadUrl("javascript: " + "onAboriginalBack();");
                }
            });
        }
    }

    /**
     * 通知H5跳转到首页
     */
    public static void nativeJumpHome() {
        Logger.i(PushPlugin.class.getName(), "通知H5跳转到了首页" + "  没判断WebView");
        if (iWebview != null) {
            Logger.i(PushPlugin.class.getName(), "通知H5跳转到了首页");
            iWebview.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Like notifyH5Back, this only posts a call with no arguments; it is skipped
                    // if no webview has been stored.
                    iWebview.loadUrl("javascript: " + "nativeJumpToHome();");
                }
            });
        }
    }
}
