/*
 * Tests the share and third-party login plugins and the WeChat entry activity. Each test launches
 * the main activity and runs SDKInitPlugin.init before anything else, and whether the WECHAT
 * package is installed decides whether a share reaches it. A share shows up as an ACTION_SEND
 * intent aimed at that package. Each plugin's answer is a hostCallback script, either returned by
 * the call itself or read later as the last script the page ran.
 */
package com.fenberia.coffice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenberia.coffice.R;
import com.fenberia.coffice.dialog.ShareDialog;
import com.fenberia.coffice.module.main.MainActivity;
import com.fenberia.coffice.tools.Toaster;
import com.fenberia.coffice.wxapi.WXEntryActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ServiceTestSupport {
    /**
     * Share arguments: the callback id s, then the subject, the text and the link that
     * sharedToWeChat expects to see in the intent.
     */
    private static final Object[] CONTENT = {"s", "Title", "", "Hello", "", "", "http://x.example/a"};

    @Before // Toaster drops a text shown again within 2 s of real time, across tests too
    public void resetToaster() {
        ReflectionHelpers.setStaticField(Toaster.class, "lastText", null);
    }

    private Activity started() throws Exception {
        Activity main = launchAndAgree();
        call(main, "SDKInitPlugin", "init", "i");
        return main;
    }

    /**
     * Finds the started ACTION_SEND and checks that it is aimed at WeChat, with the text and the
     * link joined by a newline.
     */
    private static Intent sharedToWeChat() {
        Intent send = started("share to WeChat", i -> Intent.ACTION_SEND.equals(i.getAction()));
        assertEquals(WECHAT, send.getPackage());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello\nhttp://x.example/a", send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    /**
     * Idling lets the click's work finish on the main looper; the dialog must have closed itself
     * after a tap.
     */
    private static void tapShareEntry(int id) {
        Dialog dialog = waitForDialog();
        assertTrue(dialog instanceof ShareDialog);
        dialog.findViewById(id).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareWithoutDialogHandsContentToWeChatAtOnce() throws Exception {
        Activity main = started();
        installWeChat();
        assertEquals(callback("s", 1, "[\"调用成功\"]"), call(main, "SharePlugin", "showShareNoDialog", CONTENT));
        sharedToWeChat();
        shadowOf(app().getPackageManager()).deletePackage(WECHAT);
        // The immediate answer is success even with WeChat removed; the failure shows only as a
        // toast.
        assertEquals(callback("s", 1, "[\"调用成功\"]"), call(main, "SharePlugin", "showShareNoDialog", CONTENT));
        assertEquals("分享发生了错误", ShadowToast.getTextOfLatestToast());
    }

    @Test // WeChat answers through the translucent WXEntryActivity: MainActivity restarts, not resumed
    public void shareDialogEntrySharesAndCompletesOnReturnThroughWeChat() throws Exception {
        Activity main = started();
        installWeChat();
        Instrumentation ins = ShadowInstrumentation.getInstrumentation();
        // The script the page last ran before the share; coming back without WeChat's answer must
        // leave it unchanged.
        String before = call(main, "SharePlugin", "showShare", CONTENT);
        tapShareEntry(R.id.tv_share_friend);
        sharedToWeChat();
        // Leaving the app and coming back fully, all the way through resume.
        ins.callActivityOnPause(main);
        ins.callActivityOnStop(main);
        ins.callActivityOnRestart(main);
        ins.callActivityOnStart(main);
        ins.callActivityOnResume(main);
        // A full second of idling gives any delayed callback time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("back without WeChat's answer: no result", before, lastJs(main));

        call(main, "SharePlugin", "showShare", CONTENT);
        tapShareEntry(R.id.tv_share_circle);
        sharedToWeChat();
        // This time the activity is restarted and started but not resumed, and the success
        // callback arrives within 200 ms.
        ins.callActivityOnPause(main);
        ins.callActivityOnStop(main);
        ins.callActivityOnRestart(main);
        ins.callActivityOnStart(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(callback("s", 1, "[1,\"分享成功\"]"), lastJs(main));
        ins.callActivityOnResume(main);
    }

    @Test
    public void shareThatWeChatCannotTakeReportsError() throws Exception {
        Activity main = started();
        installWeChat();
        // Robolectric now fails any start that no activity resolves, so the intent to WeChat
        // throws and the share reports status 2.
        shadowOf(app()).checkActivities(true);
        call(main, "SharePlugin", "showShare", CONTENT);
        tapShareEntry(R.id.tv_share_friend);
        assertEquals(callback("s", 2, "[0,\"分享失败\"]"), lastJs(main));
    }

    @Test
    public void withoutWeChatShareAndLoginOnlyToast() throws Exception {
        Activity main = started();
        String before = call(main, "SharePlugin", "showShare", CONTENT);
        tapShareEntry(R.id.tv_share_friend);
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Clears the last toast text so the login's toast is not dropped, which lets the count
        // reach 2.
        ReflectionHelpers.setStaticField(Toaster.class, "lastText", null);
        // Without WeChat the login runs no script, so the last one is still the share's.
        assertEquals(before, call(main, "ThirdLoginPlugin", "thirdLogin", "l"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void loginSignsNoOneInUnlessTheServiceReportsAUser() throws Exception {
        Activity main = started();
        installWeChat();
        // No user yet: the call itself answers status 2 with [0]; the signed-in user arrives later
        // as a separate callback.
        assertEquals(callback("l", 2, "[0]"), call(main, "ThirdLoginPlugin", "thirdLogin", "l"));
        Platform.signInForTest(Wechat.NAME, "u1", "u1.png", "Ann");
        assertEquals(callback("l", 1, "[1,\"u1\",\"u1.png\",\"Ann\"]"), lastJs(main));
    }

    @Test
    public void weChatEntryIsDeclaredAndBringsTheAppForward() throws Exception {
        // The entry must be exported and named under the app's package; launching it finishes at
        // once and brings MainActivity forward through a launcher-category intent.
        ComponentName entry = new ComponentName(app(), WXEntryActivity.class);
        ActivityInfo info = app().getPackageManager().getActivityInfo(entry, 0);
        assertTrue(info.exported);
        assertEquals(app().getPackageName() + ".wxapi.WXEntryActivity", info.name);
        Activity activity = launch(new Intent().setComponent(entry).putExtra("extInfo", "done"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
