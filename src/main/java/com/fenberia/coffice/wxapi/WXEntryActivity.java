/*
 * Handles WeChat callbacks through the share SDK's handler activity. A message request relaunches
 * this app through its own launch intent. A message carrying an app-extend object shows that
 * object's extInfo text in a short, centered toast. Key presses are passed to the superclass first
 * and then logged.
 */
package com.fenberia.coffice.wxapi;

import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.fenberia.coffice.tools.Logger;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if(null != msg) {
            // 启动本应用
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extend objects are handled. Any other media type is ignored without feedback.
        if (null != msg && null != msg.mediaObject && msg.mediaObject instanceof WXAppExtendObject) {

            WXAppExtendObject appExtendObject = (WXAppExtendObject)msg.mediaObject;

            Logger.i(getClass().getName(), "分享或者登录结束");
            // The toast's text is taken directly from the message's extInfo field.
            Toast toast = Toast.makeText(this, appExtendObject.extInfo, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass's handled flag is returned unchanged, so default key behavior is kept.
        // The log line is written for every key code, not just back.
        boolean handled = super.onKeyDown(keyCode, event);
        Logger.i("微信分享页面", "微信分享页面返回 ");
        return handled;
    }
}
