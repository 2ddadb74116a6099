/*
 * Starts a direct download of a new app build from the URL the page passes, along with a version
 * code and a force flag. The JS callback is answered immediately with an empty array.
 */
package com.fenberia.coffice.plugin;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class AppVersionUpdatePlugin extends StandardFeature {

    public void downloadNewVersion(IWebview webView, JSONArray jsonArray){

        String callbackId = jsonArray.optString(0);
        String url = jsonArray.optString(1);
        int code = jsonArray.optInt(2);
        int isForce = jsonArray.optInt(3);

        ForceUpdateListener listener = null;
        // Any non-zero force flag installs a listener that does nothing; a zero flag passes null
        // to setForceUpdateListener.
        if(isForce != 0){
            listener = ()->{
                //强制更新时不做额外处理
            };
        }

        AllenVersionChecker
            .getInstance()
            .downloadOnly(
                UIData.create()
                    .setDownloadUrl(url))
            .setDirectDownload(true)
            .setShowDownloadingDialog(false)
            .setForceUpdateListener(listener)
            .setNewestVersionCode(code)
            .setForceRedownload(false)
            .executeMission(webView.getContext());
        // The callback runs right after executeMission is called, so it only confirms that the
        // download was requested, not that it finished.
        JSUtil.execCallback(webView, callbackId, new JSONArray(), JSUtil.OK, false);

    }

}
