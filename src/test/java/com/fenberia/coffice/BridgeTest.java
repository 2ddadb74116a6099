/*
 * Robolectric tests of the bridge between the host and its web app. One checks that a plugin call
 * is answered in the page through hostCallback. The other sends a browser link whose url parameter
 * must reach the page unchanged, then checks that the back key is passed on to the page.
 */
package com.fenberia.coffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.fenberia.coffice.module.main.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends RelaunchSupport {

    @Test
    public void aPluginCallIsAnsweredInThePage() throws Exception {
        Activity main = launchAndAgree();
        // The expected reply lists the callback id, then 1, then the echoed arguments as an array,
        // then false.
        assertEquals("javascript:hostCallback(\"cb\",1,[\"a\",\"b\"],false)", call(main, "TestPlugin", "helloH5", "cb", "a", "b"));
    }

    @Test
    public void aBrowserLinkReachesThePageAndTheBackKeyIsPassedOn() throws Exception {
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        waitForDialog().findViewById(R.id.btn_agree).performClick();
        // Takes the activity started after consent off the queue, so it does not affect the later
        // checks.
        nextStarted(main);
        call(main, "PushPlugin", "init", "cb");
        String url = "https://example.com/a?b=1&c=\"2\"";
        // The target URL is encoded as a single query parameter so that its &, = and quotes
        // survive, and the test checks that the original comes back unchanged.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("coffice://fenberia.com/h5/open?url=" + Uri.encode(url)));
        // Confirms that the manifest routes this scheme and host to MainActivity, so newIntent
        // delivers what the system would deliver.
        assertEquals(MainActivity.class.getName(),
                app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        controller.newIntent(link);
        idle();
        String js = lastJs(main);
        assertTrue(js, js.startsWith("javascript: handleUrl(") && js.endsWith(");"));
        // Offset 22 skips the prefix "javascript: handleUrl(" and length minus 2 drops ");". The
        // JSON string argument that remains is parsed inside an array to undo its escaping.
        assertEquals(url, new JSONArray("[" + js.substring(22, js.length() - 2) + "]").getString(0));
        // Only a key-down event is sent; the page is expected to receive it as onAboriginalBack
        // rather than the screen closing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("javascript: onAboriginalBack();", lastJs(main));
        close(controller);
    }
}
