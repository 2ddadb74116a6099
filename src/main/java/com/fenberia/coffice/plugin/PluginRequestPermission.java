/*
 * Forwards a permission request from the page by posting a RequestPermissionEvent on the default
 * EventBus. The event carries the type along with the webview and the full argument array, so a
 * subscriber can answer the callback.
 */
package com.fenberia.coffice.plugin;

import com.fenberia.coffice.event.RequestPermissionEvent;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 向h5提供申请权限的插件
 * */
public class PluginRequestPermission extends StandardFeature {

    /**
     * 申请权限的接口
     *
     * */
    public void request(IWebview iWebview, JSONArray jsonArray){
        // The type is read from the second entry; optInt gives 0 if it is missing or not a number.
        int type = jsonArray.optInt(1);
        RequestPermissionEvent event = new RequestPermissionEvent();
        event.setType(type);
        event.setiWebview(iWebview);
        event.setJsonArray(jsonArray);
        EventBus.getDefault().post(event);
    }
}
