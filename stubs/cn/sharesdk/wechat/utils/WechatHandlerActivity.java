/*
 * Stand-in for ShareSDK's WechatHandlerActivity (Mob share and sign-in service, not served): the
 * activity WeChat starts to hand a message to the app. It reads the message from the intent
 * (its extras, with the app-defined text under "extInfo"; none: null), passes it to
 * onGetMessageFromWXReq and finishes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    public static final String EXTRA_EXT_INFO = "extInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
            msg = new WXMediaMessage();
            msg.mediaObject = object;
        }
        onGetMessageFromWXReq(msg);
        finish();
    }

    /** WeChat asks the app for a message (or starts it). */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat hands the app a message to show. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
