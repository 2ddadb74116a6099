/*
 * Checks the plugins that start the push, share and statistics SDKs and that forward pushes and
 * statistics events; the SDK classes keep static fields that record what was called. The page
 * first calls SDKInitPlugin.init and then PushPlugin.init, after which pushes broadcast to the app
 * become JavaScript calls on the web view, while statistics actions end up as entries in
 * StatService.EVENTS. Because that state is static and outlives a test, it is cleared before and
 * after each one.
 */
package com.fenberia.coffice.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.fenberia.coffice.AppTestSupport;
import com.mob.MobSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushAndStatisticsTest extends AppTestSupport {

    @Before
    @After
    public void reset() {
        // With the stored web view cleared, pushes have no page to reach until PushPlugin.init
        // runs again.
        PushPlugin.iWebview = null;
        StatService.EVENTS.clear();
    }

    static String ok(String id, String json) {
        return "javascript:hostCallback(\"" + id + "\",1," + json + ",false)";
    }

    @Test
    public void sdkInitStartsPushShareAndStatisticsWithConsent() throws Exception {
        // Each row is class, static field and value: the init flags go back to false and the
        // consent results to null, so an init left by an earlier test cannot make this one pass.
        Object[][] started = {{JPushInterface.class, "inited", false}, {JPushInterface.class, "initAuth", null},
            {JCollectionAuth.class, "auth", null}, {MobSDK.class, "context", null}, {MobSDK.class, "policyGranted", null},
            {StatService.class, "started", false}, {StatService.class, "authorized", null}};
        for (Object[] f : started) {
            ReflectionHelpers.setStaticField((Class<?>) f[0], (String) f[1], f[2]);
        }
        Activity main = launchAndAgree();
        assertFalse("nothing starts before the page asks", JPushInterface.isInited() || MobSDK.isStarted() || StatService.isStarted());
        assertEquals(ok("cb", "[]"), call(main, "SDKInitPlugin", "init", "cb"));
        assertTrue(JPushInterface.isInited());
        assertEquals(Boolean.TRUE, JPushInterface.getInitAuth());
        assertEquals(Boolean.TRUE, JCollectionAuth.getAuth());
        assertTrue(MobSDK.isStarted());
        assertEquals(Boolean.TRUE, MobSDK.getPolicyGrantResult());
        assertTrue(StatService.isStarted());
        assertEquals(Boolean.TRUE, StatService.getAuthorizedState());
    }

    @Test
    public void aliasAndPushesReachTheWebApp() throws Exception {
        Activity main = launchAndAgree();
        call(main, "SDKInitPlugin", "init", "i");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "message", "{\"early\":1}");
        // Sent after SDK init but before PushPlugin.init, the message reaches no page.
        assertFalse("no page to tell before init", lastJs(main).contains("early"));
        assertEquals(ok("p", "[\"初始化成功\"]"), call(main, "PushPlugin", "init", "p"));
        assertEquals(ok("a", "[\"设置成功\"]"), call(main, "PushPlugin", "setAlias", "a", "user-7"));
        assertEquals("user-7", JPushInterface.getAlias());
        assertEquals(ok("r", "[\"移除成功\"]"), call(main, "PushPlugin", "removeAlias", "r"));
        assertNull(JPushInterface.getAlias());

        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "message", " {\"a\": [1, \"x\"]} ");
        // Valid JSON is trimmed and passed compactly as an object.
        assertEquals("javascript: receiveAMessage({\"a\":[1,\"x\"]});", lastJs(main));
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "message", "{not json");
        // Text that is not JSON is passed as a quoted string.
        assertEquals("javascript: receiveAMessage(\"{not json\");", lastJs(main));
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "extras", "say \"hi\"\u2028");
        // Quotes are escaped, and U+2028, a line terminator in older JavaScript string literals,
        // is written as a backslash-u escape.
        assertEquals("javascript: onMessageClick(\"say \\\"hi\\\"\\u2028\");", lastJs(main));
    }

    private static void push(String action, String extra, String value) {
        // Limited to the app's package, then idled so the receiver runs before the test reads the
        // script.
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()).putExtra(extra, value));
        idle();
    }

    @Test
    public void statisticsActionsQueueTheirEvents() throws Exception {
        Activity main = launchAndAgree();
        // Drops events recorded during launch so only this test's calls are counted.
        StatService.EVENTS.clear();
        String done = "[\"调用成功\"]";
        JSONObject attrs = new JSONObject().put("k", "v");
        assertEquals(ok("1", done), call(main, "StatisticsPlugin", "onNoTimeEventWithAttributesAndAcc", "1", "e1", "l1", 3, attrs));
        assertEquals(ok("2", done), call(main, "StatisticsPlugin", "onNoTimeEventWithAcc", "2", "e2", "l2", 4));
        assertEquals(ok("3", done), call(main, "StatisticsPlugin", "onNoTimeEvent", "3", "e3", "l3"));
        assertEquals(ok("4", done), call(main, "StatisticsPlugin", "onFixedTimeEventWithAttributes", "4", "e4", "l4", 1500, attrs));
        assertEquals(ok("5", done), call(main, "StatisticsPlugin", "onFixedTimeEvent", "5", "e5", "l5", 2500));
        assertEquals(ok("6", done), call(main, "StatisticsPlugin", "onCustomizeTimeEventStart", "6", "e6", "l6"));
        // A second timed event, e7, is started under the same callback id without checking its
        // answer.
        call(main, "StatisticsPlugin", "onCustomizeTimeEventStart", "6", "e7", "l7");
        // Five seconds of main-looper time pass, so e6 ends with duration 5000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ok("7", done), call(main, "StatisticsPlugin", "onCustomizeTimeEventEnd", "7", "e6", "l6"));
        // Ending e7 under a different label leaves it running, so two more seconds bring it to
        // 5000 + 2000 = 7000 when it ends with its own label.
        call(main, "StatisticsPlugin", "onCustomizeTimeEventEnd", "7", "e7", "other label");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ok("8", done), call(main, "StatisticsPlugin", "onCustomizeTimeEventEndWithAttributes", "8", "e7", "l7", attrs));

        List<String> events = new ArrayList<>();
        for (StatService.Event e : StatService.EVENTS) {
            events.add(e.id + "/" + e.label + "/" + e.count + "/" + e.attributes + "/" + e.duration);
        }
        // Events without a count default to 1, and events without a time get duration 0.
        assertEquals(Arrays.asList("e1/l1/3/{k=v}/0", "e2/l2/4/null/0", "e3/l3/1/null/0", "e4/l4/1/{k=v}/1500",
                "e5/l5/1/null/2500", "e6/l6/1/null/5000", "e7/l7/1/{k=v}/7000"), events);
    }
}
