/*
 * Bridges two JavaScript sharing calls to WeChat through ShareSDK. showShareNoDialog builds
 * webpage share parameters from positional array entries, starts the share and replies to JS
 * straight away. showShare instead opens a ShareDialog on the current activity and posts the
 * chosen type, the webview and the raw arguments as a WxShareEvent over EventBus. init stores a
 * Context in a static field shared by all instances.
 */
package com.fenberia.coffice.plugin;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenberia.coffice.dialog.ShareDialog;
import com.fenberia.coffice.event.WxShareEvent;
import com.fenberia.coffice.tools.BaseAppManager;
import com.fenberia.coffice.tools.Logger;
import com.fenberia.coffice.tools.Toaster;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class SharePlugin extends StandardFeature {
    private static Context context;
    private static final String TAG = "SharePlugin";

    public static void init(Context context) {
        SharePlugin.context = context;
    }

    /**
     * @param webView   webview视图
     * @param jsonArray json数据 字段说明(callbackId,title,summary,text,IMG,actionId,action_url)
     */
    public void showShareNoDialog(IWebview webView, JSONArray jsonArray) {
        Logger.i(TAG, "Js调用分享插件");
        // Arguments are positional: 0 is the callback id, 1 the title, 3 the text, 4 the image and
        // 6 the link, while entries 2 and 5 are not read. optString yields an empty string for a
        // missing entry, and the isEmpty checks below then skip it, so only supplied fields are
        // set.
        String callbackId = jsonArray.optString(0);
        String title = jsonArray.optString(1);
        String text = jsonArray.optString(3);
        String imageUrl = jsonArray.optString(4);
        String url = jsonArray.optString(6);

        JSONArray jsonResult = new JSONArray();

        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);//设置分享类型
        if (!TextUtils.isEmpty(imageUrl))
            shareParams.setImagePath(imageUrl);//分享图片
        if (!TextUtils.isEmpty(text))
            shareParams.setText(text);//分享文本
        if (!TextUtils.isEmpty(title))
            shareParams.setTitle(title);//分享标题
        if (!TextUtils.isEmpty(url))
            shareParams.setUrl(url);//分享链接

//分享操作回调
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        // Only error and cancel give feedback, as toasts shown to the user; neither sends anything
        // to JS.
        weChat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                Toaster.show("分享发生了错误");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toaster.show("分享已取消");
            }
        });
// 执行分享
        weChat.share(shareParams);

        // The success reply goes out as soon as share() has been called, before any listener
        // method runs, so JS gets "调用成功" even if the share is later cancelled or fails.
        jsonResult.put("调用成功");
        JSUtil.execCallback(webView, callbackId, jsonResult, JSUtil.OK, false);
    }

    public void showShare(IWebview webView, JSONArray jsonArray) {
        Logger.i(TAG, jsonArray.toString());
        ShareDialog shareDialog = new ShareDialog(BaseAppManager.getInstance().currentActivity());
        // The lambda runs when the user picks a target in the dialog. This method sends no JS
        // callback itself, so the event carries the webview and the unparsed argument array, which
        // the receiver needs in order to reply.
        shareDialog.setOnShareClickListener(type -> {
            WxShareEvent event = new WxShareEvent();
            event.setiWebview(webView);
            event.setType(type);
            event.setJsonArray(jsonArray);
            EventBus.getDefault().post(event);
        });
        shareDialog.show();
    }
}
