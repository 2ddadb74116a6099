/*
 * Screen that shows one web page. startWebActivity packs a title and a URL into the intent.
 * onCreate shows the title in the toolbar, makes the toolbar's start area close the screen and
 * loads the URL into the WebView.
 */
package com.fenberia.coffice.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenberia.coffice.R;
import com.fenberia.coffice.base.BaseActivity;

/**
 * 网页页面：标题显示在标题栏，地址加载到 WebView
 */
public class WebActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    public static void startWebActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // A context that is not an Activity, such as the application, can only start an activity
        // with FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        // The start area of the toolbar acts as a back button and simply finishes this screen.
        findViewById(R.id.ll_toolbar_start).setOnClickListener(view -> finish());

        WebView wvWeb = findViewById(R.id.wv_web);
        // 页面内的链接留在本页打开
        wvWeb.setWebViewClient(new WebViewClient());
        wvWeb.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
