/*
 * Starts face capture through FaceManager and passes the image string from onSuccess to the page's
 * callback; only the success case calls back here.
 */
package com.fenberia.coffice.plugin;

import com.fenberia.coffice.module.face.FaceManager;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class FaceRecognitionPlugin extends StandardFeature {

    public void verify(IWebview iWebview, JSONArray jsonArray){

        final String callBackId = jsonArray.optString(0);

        FaceManager.getInstance().startFace(iWebview.getContext(), new FaceManager.OnFaceResultListener() {
            @Override
            public void onSuccess(String image) {
                JSUtil.execCallback(iWebview, callBackId, image, JSUtil.OK, false);
            }
        });
    }

}
