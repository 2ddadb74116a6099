package jst.com.paylibrary.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import jst.com.paylibrary.R;
import jst.com.paylibrary.callback.PayResultCallBack;
import jst.com.paylibrary.utils.L;

public class JsPayActivity extends Activity {

    private WebView mWebView;
    /**
     * Static so it can be set before any instance exists; every instance shares it, and it stays
     * set until replaced, for example when JstWebviewActivity clears it in onDestroy.
     */
    private static PayResultCallBack mPayResultCallBack;
    private static boolean     isWxWapPay = false;
    private        ProgressBar mProgressBar;

    public static void setmPayResultCallBack(PayResultCallBack mPayResultCallBack) {
        JsPayActivity.mPayResultCallBack = mPayResultCallBack;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_pay);
        mWebView = findViewById(R.id.web);
        mProgressBar = findViewById(R.id.progressBar);

        Intent intent = getIntent();
        final String url = intent.getStringExtra("url");
        // Optional; when present it is sent as the Referer header on the first load only, because
        // later navigations in shouldOverrideUrlLoading call loadUrl without the header map.
        final String referer = intent.getStringExtra("referer");
        // Only methods marked @JavascriptInterface, closeFromJs and payResultFromJs, are reachable
        // from page script as window.jspay.
        mWebView.addJavascriptInterface(this, "jspay");
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);

        //调整图片至适合webview的大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 设置webview推荐使用的窗口
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置webview加载的页面的模式
        settings.setLoadWithOverviewMode(true);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        Map<String, String> map = new HashMap<>();
        if (referer != null){
            map.put("Referer", referer);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The pay link goes to whatever app handles it through ACTION_VIEW; returning true
                // keeps the WebView from loading it itself.
                if (url.startsWith("weixin://wap/pay")) {
                    Intent payIntent = new Intent();
                    payIntent.setAction(Intent.ACTION_VIEW);
                    payIntent.setData(Uri.parse(url));
                    startActivity(payIntent);
                    isWxWapPay = true;
                    return true;
                }
                // Every other address loads in this same WebView, so it joins the history that the
                // back key walks.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it and sets that value, so each
                // new navigation brings it back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
        mWebView.loadUrl(url,map);
    }

    @JavascriptInterface
    public void closeFromJs() {
        finish();
    }
    @JavascriptInterface
    public void payResultFromJs(String payresult) {
        L.d(getClass(), "payResultFromJs.payresult =" + payresult);
        if (mPayResultCallBack != null) {
            mPayResultCallBack.payResult(payresult);
        } else {
            L.d(getClass(), "payResultFromJs.未设置回调PayResultCallBack");
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                // With no history left the user is leaving the payment page, which is reported as
                // "-2" before closing.
                if (mPayResultCallBack != null) {
                    mPayResultCallBack.payResult("-2");
                }
                finish();
            }
        }
        // Reached after finish() or for any other key; false leaves the key to the system.
        return false;
    }


    @Override
    protected void onResume() {
        if (isWxWapPay) {
            L.d(getClass(), "onResume,微信H5支付返回，通知支付结果-3未知");
            if (mPayResultCallBack != null) {
                mPayResultCallBack.payResult("-3");
            } else {
                L.d(getClass(), "onResume.未设置回调PayResultCallBack");
            }
            isWxWapPay = false;
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
