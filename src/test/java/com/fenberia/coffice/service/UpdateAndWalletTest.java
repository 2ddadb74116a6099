/*
 * Tests the app update download and the wallet web page. Downloads come from a local HttpServer
 * and are checked through the installer intent and the file kept for each version code. The wallet
 * helper opens JstWebviewActivity from the intent WalletPlugin starts and keeps its controller in
 * a field so @After can tear it down; @After also clears the static pay test hooks. Payments go to
 * invokeNative as JSON messages, and each result is read as the javascript:invokeJS URL the wallet
 * page last loaded.
 */
package com.fenberia.coffice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import jst.com.paylibrary.R;
import jst.com.paylibrary.activity.JsPayActivity;
import jst.com.paylibrary.activity.JstWebviewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndWalletTest extends ServiceTestSupport {

    private ActivityController<JstWebviewActivity> walletController;

    @After
    public void resetBilling() {
        if (walletController != null) {
            walletController.pause().stop().destroy();
        }
        // Static hooks outlive a test, so both go back to their unset values before the next one.
        PayTask.setTestResultStatus(null);
        WXAPIFactory.setTestSupportApi(0);
    }

    @Test
    public void downloadKeepsEachVersionOnceAndStartsTheInstaller() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // A one-element array lets the handler lambda serve a body that the test changes later.
        String[] body = {"v1"};
        // The loopback address with port 0 takes any free port; the URL below reads the port back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, body[0].length());
            exchange.getResponseBody().write(body[0].getBytes());
            exchange.close();
        });
        server.start();
        try {
            Activity main = launchAndAgree();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
            // Version code 7 is downloaded, saved as versions/7.apk and handed to the installer.
            assertEquals(callback("d", 1, "[]"), call(main, "AppVersionUpdatePlugin", "downloadNewVersion", "d", url, 7, 1));
            assertEquals("v1", installed(7));
            body[0] = "v2";
            // Asking again for code 7 reuses the saved file: the content stays v1 and the server
            // has been hit only once.
            call(main, "AppVersionUpdatePlugin", "downloadNewVersion", "d", url, 7, 0);
            assertEquals("v1", installed(7));
            assertEquals(1, hits.get());
            // A new code, 8, downloads again and gets the changed body.
            call(main, "AppVersionUpdatePlugin", "downloadNewVersion", "d", url, 8, 0);
            assertEquals("v2", installed(8));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Checks that the installer was started as ACTION_VIEW on versions/<code>.apk under the files
     * directory, and returns that file's content as text.
     */
    private static String installed(int code) throws Exception {
        File apk = new File(app().getFilesDir(), "versions/" + code + ".apk");
        Intent install = started("installer", i -> "application/vnd.android.package-archive".equals(i.getType()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
        return new String(Files.readAllBytes(apk.toPath()));
    }

    private JstWebviewActivity wallet() throws Exception {
        Activity main = launchAndAgree();
        assertEquals(callback("w", 1, "\"\""), call(main, "WalletPlugin", "showWallet", "w", "http://wallet.example/"));
        // Only created at first: the wallet URL loaded by onCreate is checked before start, resume
        // and visible replace it with the invokeJS(-3) script.
        walletController = Robolectric.buildActivity(JstWebviewActivity.class,
                started("wallet", i -> startsClass(i, JstWebviewActivity.class))).create();
        JstWebviewActivity wallet = walletController.get();
        assertEquals("http://wallet.example/", shadowOf(web(wallet)).getLastLoadedUrl());
        walletController.start().resume().visible();
        assertEquals("javascript:invokeJS(-3)", shadowOf(web(wallet)).getLastLoadedUrl());
        idle();
        return wallet;
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.web);
    }

    private static void pay(JstWebviewActivity wallet, String channel, JSONObject credential) throws Exception {
        // Double-encoded: the credential becomes a string inside the order, and the order becomes
        // a string under data in a type 1 message.
        JSONObject order = new JSONObject().put("payChannelId", channel).put("credential", credential.toString());
        wallet.invokeNative(new JSONObject().put("type", 1).put("data", new JSONObject().put("data", order).toString()).toString());
    }

    private static void assertPayResult(JstWebviewActivity wallet, String result) {
        // Results load asynchronously as javascript:invokeJS(result), so this polls the last
        // loaded URL.
        waitUntil("pay result " + result, () -> ("javascript:invokeJS(" + result + ")").equals(shadowOf(web(wallet)).getLastLoadedUrl()));
        // Resetting to about:blank keeps a stale result from matching the next check, so a
        // repeated value such as -1 has to be loaded anew.
        web(wallet).loadUrl("about:blank");
    }

    @Test
    public void walletPaysThroughWeChatAppAndAlipay() throws Exception {
        JstWebviewActivity wallet = wallet();
        JSONObject weChat = new JSONObject().put("appId", "wx1").put("mchId", "m1").put("prePayId", "p1")
                .put("nonceStr", "n").put("timestamp", "1").put("nativePackage", "Sign=WXPay").put("sign", "s");
        pay(wallet, "WeChat", weChat);
        // Without a supported WeChat API, the pay ends at -2 with a toast.
        assertPayResult(wallet, "-2");
        assertEquals("微信版本不支持", ShadowToast.getTextOfLatestToast());
        // With the API hook set, the pay sends a broadcast and a request whose partner id is the
        // mchId and whose prepay id is the prePayId.
        WXAPIFactory.setTestSupportApi(570425345);
        pay(wallet, "WeChat", weChat);
        assertEquals("action.jst.com.paylibrary.loading.wx.pay", shadowOf(app()).getBroadcastIntents().get(0).getAction());
        assertEquals("m1/p1", WXAPIFactory.getLastSentReq().partnerId + "/" + WXAPIFactory.getLastSentReq().prepayId);

        // With no Alipay result status set, the pay gives -1; with 9000 set, the same order gives
        // 0.
        pay(wallet, "Alipay", new JSONObject().put("sign", "order"));
        assertPayResult(wallet, "-1");
        PayTask.setTestResultStatus("9000");
        pay(wallet, "Alipay", new JSONObject().put("sign", "order"));
        assertPayResult(wallet, "0");
        // A JYF credential without a prePayId fails to start the pay: -1 and a toast.
        pay(wallet, "JYF", new JSONObject().put("codeUrl", "http://jyf.example/pay"));
        assertPayResult(wallet, "-1");
        assertEquals("调起支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void h5PayPagesAnswerTheWallet() throws Exception {
        JstWebviewActivity wallet = wallet();
        // nativePackage WAP sends the WeChat pay to JsPayActivity, which loads codeUrl with a
        // fixed Referer header.
        pay(wallet, "WeChat", new JSONObject().put("nativePackage", "WAP").put("codeUrl", "http://h5.example/pay"));
        Activity page = launch(started("WeChat H5 pay", i -> startsClass(i, JsPayActivity.class)));
        assertEquals("http://h5.example/pay", shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("http://pay.example", shadowOf(web(page)).getLastAdditionalHttpHeaders().get("Referer"));
        // Backing out of the page finishes it and gives the wallet -2.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertPayResult(wallet, "-2");

        // JYF appends prePayId to codeUrl as a query parameter.
        pay(wallet, "JYF", new JSONObject().put("codeUrl", "http://jyf.example/pay").put("prePayId", "p9"));
        page = launch(started("JYF pay", i -> startsClass(i, JsPayActivity.class)));
        assertEquals("http://jyf.example/pay?prePayId=p9", shadowOf(web(page)).getLastLoadedUrl());
        ((JsPayActivity) shadowOf(web(page)).getJavascriptInterface("jspay")).payResultFromJs("0");
        // A result from the page's jspay interface finishes the page and is passed on to the
        // wallet unchanged.
        assertTrue(page.isFinishing());
        assertPayResult(wallet, "0");

        pay(wallet, "JYF", new JSONObject().put("codeUrl", "http://jyf.example/pay").put("prePayId", "p9"));
        page = launch(started("JYF pay", i -> startsClass(i, JsPayActivity.class)));
        ((JsPayActivity) shadowOf(web(page)).getJavascriptInterface("jspay")).closeFromJs();
        // Closing from the page gives no result: the wallet still shows the about:blank that
        // assertPayResult left.
        assertTrue(page.isFinishing());
        idle();
        assertEquals("about:blank", shadowOf(web(wallet)).getLastLoadedUrl());
    }

    @Test
    public void walletLoadsItsOwnSiteAndOpensOtherSitesOutside() throws Exception {
        JstWebviewActivity wallet = wallet();
        // Both answers are true: a link on the wallet's host loads in the web view, while any
        // other host goes to an ACTION_VIEW intent and the web view stays put.
        WebViewClient client = shadowOf(web(wallet)).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web(wallet), "http://wallet.example/bills"));
        assertEquals("http://wallet.example/bills", shadowOf(web(wallet)).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web(wallet), "http://other.example/"));
        assertEquals("http://wallet.example/bills", shadowOf(web(wallet)).getLastLoadedUrl());
        assertEquals(Uri.parse("http://other.example/"), started("the browser", i -> Intent.ACTION_VIEW.equals(i.getAction())).getData());
    }

    @Test
    public void walletSendsBroadcastsReadsColoursAndCloses() throws Exception {
        JstWebviewActivity wallet = wallet();
        Object page = shadowOf(web(wallet)).getJavascriptInterface("jstwebview");
        ((JstWebviewActivity) page).invokeNative("{\"type\":4}");
        ((JstWebviewActivity) page).invokeNative("{\"type\":5}");
        // Type 4 and type 5 messages send one broadcast each, in order.
        assertEquals("action.com.jieshun.jscarlife.open.coupon", shadowOf(app()).getBroadcastIntents().get(0).getAction());
        assertEquals("action.com.jieshun.jscarlife.open.auto.pay", shadowOf(app()).getBroadcastIntents().get(1).getAction());
        // Type 7 data is a JSON string: background sets the colour field, and fontColor shallow
        // sets isShallow.
        wallet.invokeNative("{\"type\":7,\"data\":\"{\\\"background\\\":\\\"#112233\\\",\\\"fontColor\\\":\\\"shallow\\\"}\"}");
        assertEquals(Color.parseColor("#112233"), (int) ReflectionHelpers.getField(wallet, "color"));
        assertTrue(ReflectionHelpers.getField(wallet, "isShallow"));
        // A background that is no colour, such as dark, leaves the earlier colour in place.
        wallet.invokeNative("{\"type\":7,\"data\":\"{\\\"background\\\":\\\"dark\\\",\\\"fontColor\\\":\\\"deep\\\"}\"}");
        assertEquals(Color.parseColor("#112233"), (int) ReflectionHelpers.getField(wallet, "color"));
        // A type 2 message finishes the wallet.
        wallet.invokeNative("{\"type\":2}");
        assertTrue(wallet.isFinishing());
    }
}
