/*
 * Checks how MainActivity starts under Robolectric: the consent dialog and what agreeing, refusing
 * or following its link does, the guide shown on first launch, the version check on later
 * launches, and the config API's error for an unknown document. Launches that must end before the
 * next one begins use open and close from RelaunchSupport, so a second launch sees what the first
 * one stored.
 */
package com.fenberia.coffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Process;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberia.coffice.bean.DocumentDetailBody;
import com.fenberia.coffice.module.gudie.GuideActivity;
import com.fenberia.coffice.module.main.MainActivity;
import com.fenberia.coffice.module.web.WebActivity;
import com.fenberia.coffice.net.ApiException;
import com.fenberia.coffice.net.ApiProvider;
import com.fenberia.coffice.stub.ApiServer;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends RelaunchSupport {

    @Test
    public void consentShowsDocument20AndAgreeingStartsTheWebAppFromThenOn() throws Exception {
        ActivityController<MainActivity> first = open();
        Dialog dialog = waitForDialog();
        WebView text = dialog.findViewById(R.id.wv_content);
        // The dialog body is HTML, and the check looks for the end of the link around the
        // agreement's title.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("《用户服务协议与隐私政策》</a>"));
        dialog.findViewById(R.id.btn_agree).performClick();
        waitUntil("the web app", () -> webApp(first.get()) != null);
        close(first);
        // Clears the record of shown dialogs, so the null check below can only fail on a dialog
        // from the second launch.
        ShadowDialog.reset();
        Activity main = launch();
        waitUntil("the web app", () -> webApp(main) != null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutTheDocumentTheConsentDialogStillShows() throws Exception {
        // With the stub server down the document request fails, yet the dialog must still appear;
        // the finally block restarts the server on its default port so later tests find it.
        ApiServer.stop();
        try {
            launch();
            waitForDialog();
        } finally {
            ApiServer.start(ApiServer.DEFAULT_PORT);
        }
    }

    @Test
    public void refusingEndsTheProcess() throws Exception {
        Activity main = launch();
        View refuse = waitForDialog().findViewById(R.id.btn_refuse);
        // System.exit would end the test JVM, so this manager lets every permission check pass but
        // turns exit into a SecurityException that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, refuse::performClick).getMessage());
        } finally {
            // Removed in finally so a failed assertion never leaves exit blocked for the tests
            // that follow.
            System.setSecurityManager(null);
        }
        // Refusing also kills the process through android.os.Process, and after idling no web app
        // has been set up.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        idle();
        assertNull(webApp(main));
    }

    @Test
    public void consentLinkOpensWebActivityWithTheProtocolTitle() throws Exception {
        Activity main = launch();
        WebView text = waitForDialog().findViewById(R.id.wv_content);
        String url = "http://localhost:8765/protocol.html";
        // True means the app's WebViewClient took the link over instead of loading it in the
        // dialog.
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, url));
        Activity web = startNext(main);
        assertTrue(web instanceof WebActivity);
        assertEquals(main.getString(R.string.protocol_title), ((TextView) web.findViewById(R.id.tv_toolbar_title)).getText());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void firstLaunchGuideEndsOnItsLastPageAndTheWebAppGoesHome() throws Exception {
        Activity main = launchAndAgree();
        call(main, "PushPlugin", "init", "cb");
        GuideActivity guide = (GuideActivity) launch(nextStarted(main));
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // There are three guide pages; jumping to index 2 without animation and then idling lets
        // the last page's fragment build its view.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        idle();
        ImageView last = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.iv_fragment);
        // With the default screen qualifiers the 16:9 set of guide images is used.
        assertEquals(R.drawable.img_guide_16_9_3, shadowOf(last.getDrawable()).getCreatedFromResId());
        last.performClick();
        assertTrue(guide.isFinishing());
        waitUntil("nativeJumpToHome", () -> "javascript: nativeJumpToHome();".equals(lastJs(main)));
    }

    @Test
    public void guideRecreatedOnItsLastPageStillClosesFromIt() {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.vp_guide)).setCurrentItem(2, false);
        GuideActivity guide = controller.recreate().get();
        // After recreate the page is the fragment that the fragment manager restored, found by
        // FragmentPagerAdapter's tag format android:switcher:<pager id>:<position>; getItem would
        // build a new one instead.
        guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_guide + ":2")
                .getView().findViewById(R.id.iv_fragment).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void guideOnAn18To9ScreenShowsThe18To9Set() {
        // The qualifiers give a height to width ratio of 720 / 360 = 2, that is 18:9, which picks
        // the 18:9 image set.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        ImageView first = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.iv_fragment);
        assertEquals(R.drawable.img_guide_18_9_1, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutAnAdvertTheVersionCheckSendsTheWebAppHome() throws Exception {
        ActivityController<MainActivity> first = open();
        waitForDialog().findViewById(R.id.btn_agree).performClick();
        nextStarted(first.get());
        // Stores project id 9999 before the first launch closes, so the second launch's version
        // check runs with that project.
        call(first.get(), "ProjectIdPlugin", "setProjectId", "cb", "9999");
        close(first);
        Activity main = launch();
        waitUntil("the web app", () -> webApp(main) != null);
        call(main, "PushPlugin", "init", "cb");
        waitUntil("nativeJumpToHome", () -> "javascript: nativeJumpToHome();".equals(lastJs(main)));
        // No advert or other activity is started; the web app is only sent home.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void anUnknownDocumentIsAnApiError() {
        // The failure arrives wrapped in a RuntimeException, whose cause is the ApiException that
        // carries the HTTP status 404.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ApiProvider.getConfigApi().getDocumentDetail(new DocumentDetailBody("99")).blockingFirst());
        assertEquals(404, ((ApiException) e.getCause()).getCode());
    }
}
