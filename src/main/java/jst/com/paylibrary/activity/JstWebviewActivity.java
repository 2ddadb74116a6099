/*
 * Shows a web page from the "url" extra in a WebView and acts as its native side through the
 * "jstwebview" bridge, whose invokeNative method takes a JSON command with an integer type.
 * Payment commands go to PayHelper with this activity as context, and because the activity
 * implements PayResultCallBack, results come back through payResult, which hands them to the
 * page's invokeJS function. Each resume also calls invokeJS(-3), and while history exists the back
 * key is passed to the page's mui.back(). Links to other hosts open outside the WebView.
 */
package jst.com.paylibrary.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import jst.com.paylibrary.R;
import jst.com.paylibrary.callback.PayResultCallBack;
import jst.com.paylibrary.helper.PayHelper;
import jst.com.paylibrary.utils.L;
import jst.com.paylibrary.utils.StatusBarUtil;
import jst.com.paylibrary.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JstWebviewActivity extends Activity implements PayResultCallBack{

    private WebView     mWebView;
    private View        mChildView;
    private ViewGroup   mContentView;
    private ProgressBar mProgressBar;
    /**
     * Parsed from the "background" value of a type 7 command; Color.parseColor accepts forms such
     * as "#242a34".
     */
    private int         color;
    /**
     * True when a type 7 command gives fontColor "shallow".
     */
    private boolean     isShallow;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_pay);
    
        mWebView = findViewById(R.id.web);
        mProgressBar = findViewById(R.id.progressBar);

        Intent intent = getIntent();
        final String url = intent.getStringExtra("url");
        // Only methods marked @JavascriptInterface, here invokeNative, are reachable from page
        // script as window.jstwebview.
        mWebView.addJavascriptInterface(this, "jstwebview");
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

        mContentView = findViewById(android.R.id.content);
        // First child of the window's content frame, which after setContentView is the root of the
        // inflated layout.
        mChildView = mContentView.getChildAt(0);
        StatusBarUtil.setStatusBarColor(this,Color.parseColor("#242a34"));
        StatusBarUtil.StatusBarDarkMode(this);

        // The page starts loading before the clients below are set; the host of this first address
        // decides which later links stay inside the WebView.
        mWebView.loadUrl(url);
        final String host = Uri.parse(url).getHost();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the wallet's own site gets the jstwebview bridge; other pages open outside.
                if (!TextUtils.equals(Uri.parse(url).getHost(), host)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
    }


    @JavascriptInterface
    public void invokeNative(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int type = jsonObject.getInt("type");
            L.d(getClass(),"invokeNative.json.getInt()  type:"+type);
            switch (type){
                case 1:
                    //支付
                    String data = jsonObject.getString("data");
                    // The data string must itself be JSON that PayHelper.doPay understands;
                    // passing this activity routes the payment result to payResult.
                    new PayHelper(this).doPay(data);
                    break;
                case 2:
                    //关闭
                    finish();
                    break;
                case 4:
                    //领取优惠券
                    Intent intent = new Intent();
                    intent.setAction("action.com.jieshun.jscarlife.open.coupon");
                    // A plain broadcast that carries only the action; nothing here waits for a
                    // reply.
                    sendBroadcast(intent);
                    break;
                case 5:
                    //开通自动缴
                    Intent autoPayIntent = new Intent();
                    autoPayIntent.setAction("action.com.jieshun.jscarlife.open.auto.pay");
                    sendBroadcast(autoPayIntent);
                    break;
                case 7:
                    //读取背景色和字体颜色
                    String colorData = jsonObject.getString("data");
                    // The data field is a JSON string nested inside the command, so it is parsed a
                    // second time.
                    JSONObject colors = new JSONObject(colorData);
                    String background = colors.getString("background");
                    this.color = Color.parseColor(background);
                    String fontColor = colors.getString("fontColor");
                    this.isShallow = StringUtils.isEquals(fontColor,"shallow");
                    break;
            }
        }catch (JSONException | IllegalArgumentException e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                // Posted to the UI thread; the page's mui.back() decides how to go back, and
                // returning true consumes the key.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:mui.back()");
                    }
                });
                return true;
            } else {
                finish();
            }
        }
        // Reached after finish() or for any other key, leaving the key to the system.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.d(getClass(), "JstWebviewActivity:onResume()");
        // Runs on every resume, including the first one after onCreate, so the page receives -3
        // whenever this screen returns to the foreground, such as after a payment screen closes.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:invokeJS(-3)");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the static callback that PayHelper may have pointed at this activity, so
        // JsPayActivity can no longer report into a destroyed screen.
        JsPayActivity.setmPayResultCallBack(null);
        super.onDestroy();
    }

    @Override
    public void payResult(final String result) {
        L.d(getClass(), "JstWebviewActivity:payResult():"+result);
        // This may be called off the UI thread, for example from invokeNative's error path through
        // doPay, and WebView calls must run on the UI thread, hence post.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:invokeJS("+toJsArgument(result)+")");
            }
        });
    }

    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        if (value.matches("-?\\d+")) {
            return value;
        }
        StringBuilder sb = new StringBuilder("'");
        for (char c : value.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }
}
