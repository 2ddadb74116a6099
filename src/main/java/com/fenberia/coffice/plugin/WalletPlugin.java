/*
 * Opens a wallet page: showWallet takes the callback id at index 0 and a URL at index 1. It opens
 * the URL through WebviewHelper on the webview's activity, then replies OK with an empty string
 * right away.
 */
package com.fenberia.coffice.plugin;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import jst.com.paylibrary.helper.WebviewHelper;

import org.json.JSONArray;

public class WalletPlugin extends StandardFeature {

    public void showWallet(IWebview iWebview, JSONArray jsonArray) {
        String callBackId = jsonArray.optString(0);
        String url = jsonArray.optString(1);

        WebviewHelper webviewHelper = new WebviewHelper(iWebview.getActivity());
        webviewHelper.openWindow(url);

        JSUtil.execCallback(iWebview, callBackId, "", JSUtil.OK, false);

    }
}
