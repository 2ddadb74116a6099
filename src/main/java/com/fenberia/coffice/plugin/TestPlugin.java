/*
 * Echo plugin for exercising the JS bridge. helloH5 returns its second and third arguments to the
 * callback id given first, and onStart only defers to StandardFeature.
 */
package com.fenberia.coffice.plugin;

import android.content.Context;
import android.os.Bundle;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

@Deprecated
public class TestPlugin extends StandardFeature {
    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
        super.onStart(pContext, pSavedInstanceState, pRuntimeArgs);
        //插件初始化，在主程序启动时调用

    }

    public void helloH5(IWebview iWebview, JSONArray jsonArray) {
        String callbackID = jsonArray.optString(0);
        String arg2 = jsonArray.optString(1);
        String arg3 = jsonArray.optString(2);
        JSONArray jsonResult = new JSONArray();
        // The reply keeps argument order, so [cb, "a", "b"] yields ["a", "b"] with OK status.
        jsonResult.put(arg2);
        jsonResult.put(arg3);
        JSUtil.execCallback(iWebview, callbackID, jsonResult, JSUtil.OK, false);
    }

    public void callH5(String jsonData) {

    }
}
