/*
 * Mutable event that carries a share request: the chosen share type, the asking webview and the
 * page's arguments. getCallbackId reads the page's callback id from those arguments.
 */
package com.fenberia.coffice.event;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

/**
 * 微信分享事件：分享对话框选择后发出，由 MainActivity 处理
 */
public class WxShareEvent {

    /**
     * 分享类型，1 朋友圈，2 好友
     */
    private int type;
    private IWebview iWebview;
    /**
     * h5 传入的参数，下标 0 为回调 id
     */
    private JSONArray jsonArray;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public IWebview getiWebview() {
        return iWebview;
    }

    public void setiWebview(IWebview iWebview) {
        this.iWebview = iWebview;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    /**
     * optString returns an empty string rather than throwing when the array has no element 0; a
     * null array is not guarded and throws.
     */
    public String getCallbackId() {
        return jsonArray.optString(0);
    }
}
