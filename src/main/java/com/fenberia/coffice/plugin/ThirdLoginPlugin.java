/*
 * Logs a user in with WeChat through ShareSDK and reports the outcome to JavaScript. thirdLogin
 * first clears the stored account, then checks that the WeChat client is installed. It then
 * attaches a listener and calls showUser, which ends in one of the listener methods. Each of them
 * answers the callback id from index 0 with a status code as the first array entry.
 */
package com.fenberia.coffice.plugin;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenberia.coffice.tools.Logger;
import com.fenberia.coffice.tools.Toaster;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.HashMap;

import org.json.JSONArray;

public class ThirdLoginPlugin extends StandardFeature {
    /**
     * Public static and written by the instance method init, so every instance sees the last value
     * set.
     */
    public static Context context;

    public  void init(Context context){
        ThirdLoginPlugin.context=context;
    }

    public  void thirdLogin(final IWebview iWebview,JSONArray jsonArray) {
        final String callBackId = jsonArray.optString(0);
        Logger.i("第三方登录","Js调用了第三方登录插件'");
        // 将之前的授权信息取消掉
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.removeAccount(true);

        // 第三方应用安装检测
        if (!platform.isClientValid()) {
            // This path returns before any listener is set, so JS receives no callback when WeChat
            // is missing.
            Toaster.show("请安装微信客户端");
            return;
        }

        // false代表使用SSO
        platform.SSOSetting(false);
// 登陆回调方法
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                //要在这调去获取数据,登陆成功
                platform.getDb().exportData();
                Logger.i("微信第三方",  "platform.getDb().getUserId()    "+platform.getDb().getUserId());
                JSONArray jsonResult = new JSONArray();
                jsonResult.put(1);
                jsonResult.put(platform.getDb().getUserId());
                jsonResult.put(platform.getDb().getUserIcon());
                jsonResult.put(platform.getDb().getUserName());
                JSUtil.execCallback(iWebview, callBackId, jsonResult, JSUtil.OK, false);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // 登陆失败
                Logger.e("第三方登录", "微信登录发生了一个错误");
                throwable.printStackTrace();
                JSONArray jsonResult = new JSONArray();
                jsonResult.put(0);
                JSUtil.execCallback(iWebview, callBackId, jsonResult, JSUtil.ERROR, false);

            }

            @Override
            public void onCancel(Platform platform, int i) {
                // 登陆取消
                Logger.i("第三方登录", "用户取消'");
                JSONArray jsonResult = new JSONArray();
                jsonResult.put(-1);
                JSUtil.execCallback(iWebview,  callBackId, jsonResult, JSUtil.ERROR, false);

            }
        });
        platform.showUser(null);
    }

}
