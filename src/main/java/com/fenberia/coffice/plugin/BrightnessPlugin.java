/*
 * Lets the page switch the current window between the system brightness and full brightness. Both
 * public methods go through setWindowBrightness, which writes screenBrightness into the activity
 * window's layout params and then answers the callback with an empty array.
 */
package com.fenberia.coffice.plugin;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.fenberia.coffice.tools.Logger;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class BrightnessPlugin extends StandardFeature {

    private static final String TAG = "BrightnessPlugin";

    public void setBrightnessDefault(IWebview webView, JSONArray jsonArray){
        Logger.i("调节亮度插件", "H5调用了调节亮度插件");
        setWindowBrightness(webView, jsonArray, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    public void setBrightnessOverrideFull(IWebview webView, JSONArray jsonArray){
        Logger.d(TAG, "setBrightnessOverrideFull: ");
        setWindowBrightness(webView, jsonArray, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE (a negative value) gives control back to the user's system setting,
     * and BRIGHTNESS_OVERRIDE_FULL is 1.0. Either way, only this window is affected.
     */
    private void setWindowBrightness(IWebview webView, JSONArray jsonArray, float brightness){

        Activity activity = webView.getActivity();
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;
        // The changed params take effect only once they are set back on the window.
        window.setAttributes(layoutParams);

        //结果回调
        String callbackId = jsonArray.optString(0);
        JSONArray result = new JSONArray();
        JSUtil.execCallback(webView, callbackId, result, JSUtil.OK, false);
    }

}
