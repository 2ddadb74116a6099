/*
 * Drives one app start from end to end and prints what each step shows: the consent dialog's HTML
 * and its two button labels, then, after agree is tapped, the class of the next activity and the
 * URL the web app under it loaded last. Nothing is asserted, so it reports what happens rather
 * than checking it.
 */
package com.fenberia.coffice;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README): `mvn -q test -Dtest=StartApp`. Prints what the
 * screen shows: the consent dialog, then after agreeing the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {
    @Test
    public void start() throws Exception {
        Activity main = launch();
        Dialog dialog = waitForDialog();
        WebView text = dialog.findViewById(R.id.wv_content);
        System.out.println("== " + main.getClass().getSimpleName() + ": consent dialog");
        // The dialog's text is HTML handed to loadDataWithBaseURL, so the shadow's last such call
        // holds it.
        System.out.println(shadowOf(text).getLastLoadDataWithBaseURL().data);
        Button agree = dialog.findViewById(R.id.btn_agree);
        Button refuse = dialog.findViewById(R.id.btn_refuse);
        System.out.println("[" + refuse.getText() + "] [" + agree.getText() + "]");
        System.out.println("== tap " + agree.getText());
        agree.performClick();
        waitUntil("the next screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity next = startNext(main);
        System.out.println("== " + next.getClass().getSimpleName() + " (web app under it: "
                + shadowOf(webApp(main)).getLastLoadedUrl() + ")");
    }
}
