package com.fenberia.coffice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.fenberia.coffice.stub.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as the launcher starts it, against the API stand-in server of stubs/, and talks to
 * the web app's side of the host (the WebView's plugin bridge and the JavaScript it is sent).
 */
public abstract class AppTestSupport {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates the launcher activity of the manifest as a launcher would. */
    protected Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return launch(intent);
    }

    protected Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(Robolectric.buildActivity(type, intent));
    }

    /** Starts the activity that the app asked for last. */
    protected Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return launch(next);
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while worker threads and the server work. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity that matches, passing over the others it started. */
    protected static Intent started(String what, Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitUntil(what, () -> {
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                found[0] = match.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static boolean startsClass(Intent intent, Class<?> type) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    protected static Dialog waitForDialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** First launch up to the running web app: the consent dialog is shown and agreed to. */
    protected Activity launchAndAgree() throws Exception {
        Activity main = launch();
        waitForDialog().findViewById(R.id.btn_agree).performClick();
        waitUntil("the web app", () -> webApp(main) != null);
        return main;
    }

    /** The web app's WebView, once the host has put it into the page. */
    protected static WebView webApp(Activity main) {
        View view = ((android.view.ViewGroup) main.findViewById(R.id.fl_h5_content)).getChildAt(0);
        return view instanceof WebView ? (WebView) view : null;
    }

    /** The page's bridge call to a plugin; returns the JavaScript the page was sent last. */
    protected static String call(Activity main, String feature, String action, Object... args) throws Exception {
        Object bridge = shadowOf(webApp(main)).getJavascriptInterface("NativeBridge");
        bridge.getClass().getMethod("exec", String.class, String.class, String.class)
                .invoke(bridge, feature, action, new JSONArray(args).toString());
        idle();
        return lastJs(main);
    }

    protected static String lastJs(Activity main) {
        return shadowOf(webApp(main)).getLastLoadedUrl();
    }
}
