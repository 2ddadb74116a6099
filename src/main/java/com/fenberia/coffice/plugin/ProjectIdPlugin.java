/*
 * Saves or clears, through PaperKey, the project id the page passes, then answers the callback
 * with an empty array.
 */
package com.fenberia.coffice.plugin;

import android.text.TextUtils;

import com.fenberia.coffice.config.PaperKey;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class ProjectIdPlugin extends StandardFeature {

    public void setProjectId(IWebview iWebview, JSONArray jsonArray){

        String callBackId = jsonArray.optString(0);
        String projectId = jsonArray.optString(1);

        // An empty or missing id (optString gives "") deletes the stored value instead of saving
        // an empty string.
        if(!TextUtils.isEmpty(projectId)) PaperKey.setAdvProjectId(projectId);
        else PaperKey.deleteAdvProjectId();

        //结果回调
        JSONArray result = new JSONArray();
        JSUtil.execCallback(iWebview, callBackId, result, JSUtil.OK, false);
    }
}
