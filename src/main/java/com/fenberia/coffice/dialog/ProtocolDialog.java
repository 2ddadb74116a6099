/*
 * Non-cancelable dialog that shows an agreement document, fetched from the config API, in a
 * WebView with Agree and Refuse buttons. show() starts the request on an IO thread and reveals the
 * dialog on the main thread once it answers: with the document on success, or without it on error.
 * Taps on links inside the document open WebActivity instead of navigating the WebView. Either
 * button reports BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener and then dismisses.
 */
package com.fenberia.coffice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fenberia.coffice.R;
import com.fenberia.coffice.bean.DocumentDetailBody;
import com.fenberia.coffice.bean.DocumentDetailVo;
import com.fenberia.coffice.module.web.WebActivity;
import com.fenberia.coffice.net.ApiProvider;
import com.fenberia.coffice.tools.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.BlockingBaseObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Description: 协议对话框
 */

public class ProtocolDialog extends Dialog{
    private static final String TAG = "ProtocolDialog";
    private Button btnAgree;
    private Button btnRefuse;
    private WebView wvContent;

    /**
     * Defaults to a no-op so onClick can call it without a null check; setOnClickListener replaces
     * it.
     */
    private DialogInterface.OnClickListener onClickListener=(dialogInterface, i) -> {};

    public ProtocolDialog(Context context) {
        super(context, R.style.ProtocolDialog);
        setContentView(R.layout.layout_protocol_dialog);

        wvContent = findViewById(R.id.wv_content);
        btnAgree = findViewById(R.id.btn_agree);
        btnRefuse = findViewById(R.id.btn_refuse);

        // Both outside taps and the back key are blocked, so the dialog closes only through one of
        // the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        WebSettings webSettings = wvContent.getSettings();
        webSettings.setJavaScriptEnabled(false);// 禁用JS
        webSettings.setSupportZoom(false);// 不使用放大缩小
        webSettings.setBuiltInZoomControls(false);// 不显示缩放控件
        wvContent.setHorizontalScrollbarOverlay(false);// 水平滚动条不覆盖内容
        wvContent.setHorizontalScrollBarEnabled(false);// 隐藏水平滚动条
        wvContent.setVerticalScrollbarOverlay(false);// 竖直滚动条不覆盖内容
        wvContent.setVerticalScrollBarEnabled(false);// 隐藏竖直滚动条

        // Background made fully transparent so the white text injected in show() sits on the
        // dialog's own background.
        wvContent.setBackgroundColor(Color.TRANSPARENT);
        wvContent.getBackground().setAlpha(0);
        wvContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebActivity.startWebActivity(context, context.getString(R.string.protocol_title),url);
                // Returning true keeps the WebView on the agreement text while the link opens in
                // its own activity.
                return true;
            }
        });

        btnAgree.setOnClickListener(view -> onClick(view));
        btnRefuse.setOnClickListener(view -> onClick(view));

    }

    @Override
    public void show() {
        // The dialog becomes visible once the document arrives; on error it shows without the
        // document, so the user can still agree or refuse.
        ApiProvider.getConfigApi().getDocumentDetail(new DocumentDetailBody("20")).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BlockingBaseObserver<DocumentDetailVo>() {
            @Override
            public void onNext(DocumentDetailVo documentDetailVo) {
                Logger.i(TAG,"服务协议  "+documentDetailVo.getContent());
                wvContent.loadDataWithBaseURL(null,"<div style=\"color:#FFFFFF\">"+documentDetailVo.getContent()+"</div>", "text/html", "utf-8", null);
                // super.show() is called directly because this class's show() would start another
                // request instead of displaying the dialog.
                ProtocolDialog.super.show();
            }
            @Override
            public void onError(Throwable e) {
                Logger.e(TAG,"getDocumentDetail onError: ",e);
                ProtocolDialog.super.show();
            }
        });
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener){
        onClickListener = listener;
    }

    private void onClick(View view){
        // Any view other than the agree button maps to BUTTON_NEGATIVE; the listener runs before
        // dismiss().
        onClickListener.onClick(this,view.getId() == R.id.btn_agree ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE);
        dismiss();
    }
}
