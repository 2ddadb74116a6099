/*
 * Stand-in for ShareSDK's WeChat moments platform (Mob share and sign-in service, not served):
 * its platform name.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
