/*
 * Mutable event that carries a permission request from the web page to its handler: the permission
 * type, the webview that asked and the page's arguments, all filled in through setters before the
 * event is posted.
 */
package com.fenberia.coffice.event;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

/**
 * 申请权限事件：h5 通过插件请求权限，由 MainActivity 处理
 */
public class RequestPermissionEvent {

    /**
     * 权限类型
     */
    private int type;
    /**
     * The webview that asked for the permission, so the answer can be sent back to that page.
     */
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
}
