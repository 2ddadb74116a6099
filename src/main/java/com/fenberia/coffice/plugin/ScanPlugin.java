/*
 * Opens the scan page by handing the request to the hosting activity. showScanPage packs the
 * webview and callback id into a ScanObject and passes it to the activity if it implements
 * OnScanListener; that activity must then reply through the callback. Otherwise only an error is
 * logged, and the page gets no reply.
 */
package com.fenberia.coffice.plugin;

import android.app.Activity;

import com.fenberia.coffice.tools.Logger;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

public class ScanPlugin extends StandardFeature {

    private static final String TAG = "ScanPlugin";

    public interface OnScanListener {

        void onScanClick(ScanObject scanObject);
    }

    public static class ScanObject {
        private String mCallbackId;
        private IWebview mIWebView;

        /**
         * The constructor is private, so ScanObjects are only created by showScanPage.
         */
        private ScanObject(IWebview iWebView, String callbackId) {
            mIWebView = iWebView;
            mCallbackId = callbackId;
        }

        public IWebview getWebView() {
            return mIWebView;
        }

        public String getCallbackId() {
            return mCallbackId;
        }
    }

    public void showScanPage(IWebview webView, JSONArray jsonArray){

        Logger.d(TAG, "showScanPage: ");

        final String callbackId = jsonArray.optString(0);

        Activity activity = webView.getActivity();
        if(activity instanceof OnScanListener){
            ((OnScanListener) activity).onScanClick(new ScanObject(webView, callbackId));
        }else {
            Logger.e(TAG, "showScanPage: " + activity.getClass().getSimpleName() + " must implement OnScanListener");
        }
    }
}
