/*
 * Robolectric tests of the advert page that is shown on launch, run against the local API server.
 * They cover once-a-day display under rule 10, which image is chosen and what a tap on it does,
 * and closing the advert by skip, by its countdown, and by a countdown when no display time is
 * set. Each test drives the launches through helpers of RelaunchSupport and AppTestSupport. It
 * then checks which activity the app started and the JavaScript the main activity last sent to its
 * web app.
 */
package com.fenberia.coffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.fenberia.coffice.config.PaperKey;
import com.fenberia.coffice.module.advertisement.AdvertisementActivity;
import com.fenberia.coffice.module.main.MainActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest extends RelaunchSupport {
    /**
     * The exact script the main activity sends to make the web app go home; tests compare whole
     * strings, so even the spacing must match.
     */
    private static final String HOME = "javascript: nativeJumpToHome();";
    private Activity main;

    /** The second launch, after the first one's guide, opens the advert of project 1001. */
    private Activity advertPage() throws Exception {
        firstLaunch();
        // Kept in a field so that each test can read the JavaScript sent to the main activity's
        // web app after the advert closes.
        main = launch();
        waitUntil("the web app", () -> webApp(main) != null);
        // A bridge call to PushPlugin's init action with callback id cb, made before the advert's
        // start request is taken.
        call(main, "PushPlugin", "init", "cb");
        // Builds and runs the activity that main asked to start, so the advert runs as a full
        // activity.
        Activity advert = launch(nextStarted(main));
        assertTrue(advert instanceof AdvertisementActivity);
        return advert;
    }

    @Test
    public void rule10ShowsTheAdvertOnceADay() throws Exception {
        firstLaunch();
        ActivityController<MainActivity> second = open();
        // On the second launch, the first activity the main activity asks to start must be the
        // advert.
        assertEquals(AdvertisementActivity.class.getName(), nextStarted(second.get()).getComponent().getClassName());
        close(second);
        ActivityController<MainActivity> third = open();
        // On the third launch, after waiting until fl_main is gone, no start request may be
        // pending; this shows that rule 10 held back the advert.
        waitUntil("the web app shown", () -> third.get().findViewById(R.id.fl_main).getVisibility() == View.GONE);
        assertNull(shadowOf(third.get()).peekNextStartedActivity());
        close(third);
        // Setting the recorded show time back 24 hours, which is 86,400,000 ms, makes the next
        // launch show the advert again.
        PaperKey.setAdvShowTimeMill(System.currentTimeMillis() - 24 * 3600 * 1000L);
        assertEquals(AdvertisementActivity.class.getName(), nextStarted(launch()).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void theImageNearestTheScreenIsShownAndATapOpensItsDetail() throws Exception {
        Activity advert = advertPage();
        ImageView image = advert.findViewById(R.id.iv_adv_bac);
        // The image request's tag holds its source in a private field named model, which is read
        // by reflection to see which URL was chosen.
        Field model = image.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("http://localhost:8765/images/adv-1001-1080x2160.png", model.get(image.getTag()));
        // Waits until the image has actually loaded before the tap.
        waitUntil("the image from the API stand-in", () -> image.getDrawable() != null);
        image.performClick();
        assertTrue(advert.isFinishing());
        // Runs the queued main-thread work so that the script sent on close reaches the web app.
        idle();
        String js = lastJs(main);
        assertTrue(js, js.startsWith("javascript: advertisementDetail({") && js.endsWith("});"));
        // The text from the first { to the last } is parsed as the detail object passed to
        // advertisementDetail.
        JSONObject detail = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertEquals("adv-1001", detail.getString("advertisementId"));
    }

    @Test
    public void skipClosesTheAdvertAndTheWebAppGoesHome() throws Exception {
        Activity advert = advertPage();
        advert.findViewById(R.id.btn_adv_skip).performClick();
        assertTrue(advert.isFinishing());
        // The home script is waited for rather than read at once, because it may come after
        // further main-thread work.
        waitUntil("nativeJumpToHome", () -> HOME.equals(lastJs(main)));
    }

    @Test
    public void theCountdownClosesTheAdvert() throws Exception {
        Activity advert = advertPage();
        // After a single idle the countdown has not yet run out, so the advert must still be open.
        idle();
        assertFalse(advert.isFinishing());
        // waitUntil keeps idling in real time for up to ten seconds, which is enough for the
        // countdown to finish.
        waitUntil("the countdown", advert::isFinishing);
        waitUntil("nativeJumpToHome", () -> HOME.equals(lastJs(main)));
    }

    @Test
    public void anAdvertWithoutADisplayTimeClosesByItself() throws Exception {
        // Switching the stored project to 1002 makes the launch fetch that project's advert
        // instead of the one for 1001.
        PaperKey.setAdvProjectId("1002");
        Activity advert = advertPage();
        // The advert reaches its page as JSON in the data extra, checked here for the id adv-1002.
        assertTrue(advert.getIntent().getStringExtra("data").contains("\"adv-1002\""));
        // With no display time given, a five-second countdown is still expected to close the
        // advert.
        waitUntil("the five-second countdown", advert::isFinishing);
        waitUntil("nativeJumpToHome", () -> HOME.equals(lastJs(main)));
    }
}
