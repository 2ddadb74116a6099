/*
 * Stand-in for ShareSDK's WXMediaMessage (Mob share and sign-in service, not served): a message
 * that WeChat hands to the app, with its media object.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
