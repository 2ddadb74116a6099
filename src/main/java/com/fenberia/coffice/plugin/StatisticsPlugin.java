/*
 * Forwards analytics calls from JavaScript to StatisticsUtils. It covers count events with an
 * optional accumulated value and attributes, events with a fixed duration in milliseconds, and
 * events timed between a start call and an end call. Every method reads the callback id at index
 * 0, the event id at 1 and the label at 2. It then calls the matching StatisticsUtils overload
 * with the static context set by init, and replies "调用成功" to the callback. Until init runs, the
 * context passed on is null.
 */
package com.fenberia.coffice.plugin;

import android.content.Context;

import com.fenberia.coffice.tools.Logger;
import com.fenberia.coffice.tools.statistics.StatisticsUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsPlugin extends StandardFeature {

    /**
     * Shared by all instances, set by init and handed to every StatisticsUtils call below.
     */
    private static Context context;
    public static void init(Context context) {
        StatisticsPlugin.context = context;
    }

    /**
     * @param iWebview
     * @param jsonArray 统计接口含参
     * @description 统计接口1.事件上报(次数)
     * @note 上报对象:js
     */

    public void onNoTimeEventWithAttributesAndAcc(IWebview iWebview, JSONArray jsonArray) {
        try {
            Logger.i("事件上报", "Js调用了事件上报");
            Logger.i("时间上报", "参数：：" + jsonArray.toString());
            String callBack = jsonArray.optString(0);

            String eventId = jsonArray.optString(1);
            String label = jsonArray.optString(2);
            // optInt gives 0 when index 3 is missing or not numeric, so the event is then reported
            // with an accumulated value of 0.
            int acc = jsonArray.optInt(3);
            JSONObject jsonObject = jsonArray.optJSONObject(4);
            // 10 is only the starting capacity; the map grows if more attributes arrive.
            Map<String, String> map = new HashMap<>(10);

            Iterator<String> it = jsonObject.keys();
            // 遍历jsonObject数据，添加到Map对象
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }

            StatisticsUtils.getInstance().onNoTimeEvent(context, eventId, label, acc, map);

            JSONArray jsonResult = new JSONArray();
            jsonResult.put("调用成功");
            // The reply is reached only after the map was built. If a JSONException is thrown, the
            // stack trace is printed and JS gets no callback at all.
            JSUtil.execCallback(iWebview, callBack, jsonResult, JSUtil.OK, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the attributes variant without index 4: it reads the callback id, event id, label
     * and the accumulated value at index 3, where a missing value becomes 0.
     */
    public void onNoTimeEventWithAcc(IWebview iWebview, JSONArray jsonArray) {
        String callBack = jsonArray.optString(0);

        String eventId = jsonArray.optString(1);
        String label = jsonArray.optString(2);
        int acc = jsonArray.optInt(3);


        StatisticsUtils.getInstance().onNoTimeEvent(context, eventId, label, acc);

        JSONArray jsonResult = new JSONArray();
        jsonResult.put("调用成功");
        JSUtil.execCallback(iWebview, callBack, jsonResult, JSUtil.OK, false);
    }

    /**
     * @param iWebview
     * @param jsonArray
     * @description 统计接口1.事件上报
     * @note 上报对象:js
     */

    public void onNoTimeEvent(IWebview iWebview, JSONArray jsonArray) {
        // Plain count event: only the callback id, event id and label are read, and any further
        // entries are ignored.
        String callBack = jsonArray.optString(0);

        String eventId = jsonArray.optString(1);
        String label = jsonArray.optString(2);

        StatisticsUtils.getInstance().onNoTimeEvent(context, eventId, label);

        JSONArray jsonResult = new JSONArray();
        jsonResult.put("调用成功");
        JSUtil.execCallback(iWebview, callBack, jsonResult, JSUtil.OK, false);
    }


    /**
     * @param iWebview
     * @param jsonArray
     * @description 统计接口1.时间上报(毫秒)
     * @note 上报对象:js
     */

    public void onFixedTimeEventWithAttributes(IWebview iWebview, JSONArray jsonArray) {
        try {
            String callBack = jsonArray.optString(0);
            String eventId = jsonArray.optString(1);
            String label = jsonArray.optString(2);
            // Index 3 is the duration in milliseconds. optLong gives 0 when it is absent, so [cb,
            // "pay", "ok"] reports a cost time of 0.
            long costTime = jsonArray.optLong(3);
            JSONObject jsonObject = jsonArray.optJSONObject(4);
            Map<String, String> map = new HashMap<>(10);

            // Attributes at index 4 are copied into a string map the same way as in
            // onNoTimeEventWithAttributesAndAcc.
            Iterator<String> it = jsonObject.keys();
            // 遍历jsonObject数据，添加到Map对象
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }

            StatisticsUtils.getInstance().onFixedTimeEvent(context, eventId, label, costTime, map);

            JSONArray jsonResult = new JSONArray();
            jsonResult.put("调用成功");
            JSUtil.execCallback(iWebview, callBack, jsonResult, JSUtil.OK, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param iWebview
     * @param jsonArray
     * @description 统计接口1.时间上报(毫秒)
     * @note 上报对象:js
     */

    public void onFixedTimeEvent(IWebview iWebview, JSONArray jsonArray) {
        String callBack = jsonArray.optString(0);
        String eventId = jsonArray.optString(1);
        String label = jsonArray.optString(2);
        // Same fields as onFixedTimeEventWithAttributes without the attribute object, so only the
        // duration accompanies the event.
        long costTime = jsonArray.optLong(3);

        StatisticsUtils.getInstance().onFixedTimeEvent(context, eventId, label, costTime);

        JSONArray jsonResult = new JSONArray();
        jsonResult.put("调用成功");
        JSUtil.execCallback(iWebview, callBack, jsonResult, JSUtil.OK, false);
    }

    /**
     * @param iWebview
     * @param jsonArray
     * @description 统计接口3. 开始事件计时
     */

    public void onCustomizeTimeEventStart(IWebview iWebview, JSONArray jsonArray) {
        String callBack = jsonArray.optString(0);
        String eventId = jsonArray.optString(1);
        String label = jsonArray.optString(2);

        // The end methods below read the event id and label from the same indices, so JS can pass
        // identical values to start and end for one timing.
        StatisticsUtils.getInstance().onCustomizeTimeEventStart(context, eventId, label);

        JSONArray jsonResult = new JSONArray();
        jsonResult.put("调用成功");
        JSUtil.execCallback(iWebview, callBack, jsonResult, JSUtil.OK, false);
    }

    /**
     * @param iWebview
     * @param jsonArray
     * @description 统计接口3. 结束事件计时
     */

    public void onCustomizeTimeEventEnd(IWebview iWebview, JSONArray jsonArray) {
        String callBack = jsonArray.optString(0);
        String eventId = jsonArray.optString(1);
        String label = jsonArray.optString(2);

        StatisticsUtils.getInstance().onCustomizeTimeEventEnd(context, eventId, label);

        JSONArray jsonResult = new JSONArray();
        jsonResult.put("调用成功");
        JSUtil.execCallback(iWebview, callBack, jsonResult, JSUtil.OK, false);
    }

    /**
     * @param iWebview
     * @param jsonArray
     * @description 统计接口3. 结束事件计时
     */

    public void onCustomizeTimeEventEndWithAttributes(IWebview iWebview, JSONArray jsonArray) {
        try {
            String callBack = jsonArray.optString(0);
            String eventId = jsonArray.optString(1);
            String label = jsonArray.optString(2);

            // Attributes sit at index 3 here, not 4, because this call has no numeric argument
            // before them.
            JSONObject jsonObject = jsonArray.optJSONObject(3);
            Map<String, String> map = new HashMap<>(10);

            Iterator<String> it = jsonObject.keys();
            // 遍历jsonObject数据，添加到Map对象
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
            StatisticsUtils.getInstance().onCustomizeTimeEventEnd(context, eventId, label, map);

            JSONArray jsonResult = new JSONArray();
            jsonResult.put("调用成功");
            JSUtil.execCallback(iWebview, callBack, jsonResult, JSUtil.OK, false);
        } catch (JSONException e) {
            // On JSONException the timing end may not be reported, and no callback reaches JS.
            e.printStackTrace();
        }
    }
}
