/*
 * Lets the page trigger the application's SDK setup through initSDK, then answers the callback
 * with an empty array once that call returns.
 */
package com.fenberia.coffice.plugin;

import com.fenberia.coffice.ZhongLiangApplication;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class SDKInitPlugin extends StandardFeature {

    public void init(IWebview webView, JSONArray jsonArray){

        String callbackId = jsonArray.optString(0);

        ZhongLiangApplication.getApplication().initSDK();


        JSONArray result = new JSONArray();
        JSUtil.execCallback(webView, callbackId, result, JSUtil.OK, false);
    }

}
