/*
 * Wraps StatService event calls from Baidu Mobile Statistics behind a lazily created singleton.
 * Each method passes its arguments straight through without checking them. onNoTimeEvent records a
 * plain event and onFixedTimeEvent records an event with a duration the caller measured. The Start
 * and End pair lets the service time an event itself.
 */
package com.fenberia.coffice.tools.statistics;

import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.Map;

public class StatisticsUtils {
    private StatisticsUtils() {

    }

    private static StatisticsUtils statisticsUtils;

    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public static synchronized StatisticsUtils getInstance() {
        if (statisticsUtils == null) {
            statisticsUtils = new StatisticsUtils();
        }
        return statisticsUtils;
    }

    /*********************百度统计封装 Begin*************************/
    public void onNoTimeEvent(Context context, String id, String eventLabel, int acc, Map<String, String> map) {
        StatService.onEvent(context, id, eventLabel, acc, map);
    }

    public void onNoTimeEvent(Context context, String id, String eventLabel, int acc) {
        StatService.onEvent(context, id, eventLabel, acc);
    }

    public void onNoTimeEvent(Context context, String id, String eventLabel) {
        StatService.onEvent(context, id, eventLabel);
    }

    public void onFixedTimeEvent(Context context, String eventId, String eventLabel, long durationTime, Map<String, String> map) {
        // durationTime is passed unchanged, so the caller must measure it.
        StatService.onEventDuration(context, eventId, eventLabel, durationTime, map);
    }

    public void onFixedTimeEvent(Context context, String eventId, String eventLabel, long durationTime) {
        StatService.onEventDuration(context, eventId, eventLabel, durationTime);
    }

    public void onCustomizeTimeEventStart(Context context, String eventId, String eventLabel) {
        // Pair this with onCustomizeTimeEventEnd using the same eventId and eventLabel, so the
        // service can match the start to its end.
        StatService.onEventStart(context, eventId, eventLabel);
    }

    public void onCustomizeTimeEventEnd(Context context, String eventId, String eventLabel) {
        StatService.onEventEnd(context, eventId, eventLabel);
    }

    public void onCustomizeTimeEventEnd(Context context, String eventId, String eventLabel, Map<String, String> eventMap) {
        // The map attaches extra attributes to the event as it ends.
        StatService.onEventEnd(context, eventId, eventLabel, eventMap);
    }

    /*********************百度统计封装 End*************************/

}
