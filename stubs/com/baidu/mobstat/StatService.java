// Stand-in for Baidu Mobile Statistics' StatService: records its start (and the consent given) and
// queues each event as a record (id, label, count, attributes, duration) in EVENTS; a timed event's
// duration runs from onEventStart to the onEventEnd of the same id and label.
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatService {

    /** One queued event. */
    public static class Event {
        public final String id;
        public final String label;
        public final int count;
        public final Map<String, String> attributes;
        /** Milliseconds; 0 for a count event. */
        public final long duration;

        Event(String id, String label, int count, Map<String, String> attributes, long duration) {
            this.id = id;
            this.label = label;
            this.count = count;
            this.attributes = attributes;
            this.duration = duration;
        }
    }

    /** Test hook: the queued events, oldest first. */
    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    private static final Map<String, Long> STARTS = new HashMap<>();
    private static Boolean authorized;
    private static boolean started;

    public static void setAuthorizedState(Context context, boolean authorized) {
        StatService.authorized = authorized;
    }

    public static void start(Context context) {
        started = true;
    }

    /** Test hook: the consent last given, null when none was given. */
    public static Boolean getAuthorizedState() {
        return authorized;
    }

    /** Test hook: whether start ran. */
    public static boolean isStarted() {
        return started;
    }

    public static void onEvent(Context context, String id, String label) {
        onEvent(context, id, label, 1, null);
    }

    public static void onEvent(Context context, String id, String label, int acc) {
        onEvent(context, id, label, acc, null);
    }

    public static void onEvent(Context context, String id, String label, int acc, Map<String, String> attributes) {
        EVENTS.add(new Event(id, label, acc, attributes, 0));
    }

    public static void onEventDuration(Context context, String id, String label, long milliseconds) {
        onEventDuration(context, id, label, milliseconds, null);
    }

    public static void onEventDuration(Context context, String id, String label, long milliseconds,
            Map<String, String> attributes) {
        EVENTS.add(new Event(id, label, 1, attributes, milliseconds));
    }

    public static synchronized void onEventStart(Context context, String id, String label) {
        STARTS.put(id + '\n' + label, SystemClock.elapsedRealtime());
    }

    public static void onEventEnd(Context context, String id, String label) {
        onEventEnd(context, id, label, null);
    }

    /** Ends the timed event started with the same id and label; without such a start nothing is queued. */
    public static synchronized void onEventEnd(Context context, String id, String label, Map<String, String> attributes) {
        Long start = STARTS.remove(id + '\n' + label);
        if (start != null) {
            EVENTS.add(new Event(id, label, 1, attributes, SystemClock.elapsedRealtime() - start));
        }
    }
}
