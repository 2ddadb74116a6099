/*
 * Shows a native alert dialog for the H5 page and reports back which button was pressed. The
 * argument array holds the callback id, title, text and the positive and negative button labels in
 * that order.
 */
package com.fenberia.coffice.plugin;

import com.fenberia.coffice.dialog.AlertDialog;
import com.fenberia.coffice.tools.Logger;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class AlertDialogPlugin extends StandardFeature {

    private static final String TAG = "AlertDialogPlugin";

    public void showAlertDialog(IWebview webView, JSONArray jsonArray){

        Logger.d(TAG, "showAlertDialog: ");

        // optString gives "" for any missing entry, so absent labels or text become empty strings
        // rather than null.
        final String callbackId = jsonArray.optString(0);
        String title = jsonArray.optString(1);
        String text = jsonArray.optString(2);
        String positiveButton = jsonArray.optString(3);
        String negativeButton = jsonArray.optString(4);

        AlertDialog dialog = new AlertDialog(webView.getContext(), title, text, positiveButton, negativeButton);
        // The type value the dialog reports is sent as the only element of the result array.
        dialog.setOnButtonClickListener((type)->{
            JSONArray result = new JSONArray();
            result.put(type);
            JSUtil.execCallback(webView, callbackId, result, JSUtil.OK, false);
        });
        dialog.show();
    }

}
