package com.fenberia.coffice.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fenberia.coffice.AppTestSupport;

import java.util.function.Predicate;

/** What the service-plugin tests share: callback text, the WeChat app, the activities the app starts. */
abstract class ServiceTestSupport extends AppTestSupport {
    static final String WECHAT = "com.tencent.mm";

    static String callback(String id, int status, String json) {
        return "javascript:hostCallback(\"" + id + "\"," + status + "," + json + ",false)";
    }

    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Waits for the app to start an activity that matches, passing over the others it started. */
    static Intent started(String what, Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitUntil(what, () -> {
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                found[0] = match.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean startsClass(Intent intent, Class<?> type) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }
}
