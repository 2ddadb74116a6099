/*
 * Stand-in for ShareSDK's WXAppExtendObject (Mob share and sign-in service, not served): the
 * app-defined extra text that a WeChat message carries back to the app.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
