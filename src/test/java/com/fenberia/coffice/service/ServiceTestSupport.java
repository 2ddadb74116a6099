/*
 * Helpers shared by the service-plugin tests: the callback script they expect, and a way to make
 * WeChat look installed.
 */
package com.fenberia.coffice.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.fenberia.coffice.AppTestSupport;

/** What the service-plugin tests share: callback text and the WeChat app. */
abstract class ServiceTestSupport extends AppTestSupport {
    static final String WECHAT = "com.tencent.mm";

    /**
     * For example, id s, status 1 and [0] give javascript:hostCallback("s",1,[0],false).
     */
    static String callback(String id, int status, String json) {
        return "javascript:hostCallback(\"" + id + "\"," + status + "," + json + ",false)";
    }

    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        shadowOf(app().getPackageManager()).installPackage(info);
    }
}
