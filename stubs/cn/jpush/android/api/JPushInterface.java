// Stand-in for the JPush SDK's JPushInterface: a plain push service that records its start (with
// the consent of JCollectionAuth at that moment) and keeps the device's alias. Pushes reach the app
// as broadcasts with the actions and extras below (see JPushMessageReceiver).
package cn.jpush.android.api;

import android.content.Context;

import cn.jiguang.api.utils.JCollectionAuth;

public class JPushInterface {
    /** A custom message; its text is in EXTRA_MESSAGE. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.MESSAGE_RECEIVED";
    /** The user opened a notification; its extras (JSON text) are in EXTRA_EXTRA. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_EXTRA = "extras";

    private static boolean inited;
    private static Boolean initAuth;
    private static String alias;

    /** The stand-in writes no debug log, so there is nothing to switch. */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        inited = true;
        initAuth = JCollectionAuth.getAuth();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Test hook: whether init ran. */
    public static boolean isInited() {
        return inited;
    }

    /** Test hook: the data-collection consent in force when init ran (null: none given). */
    public static Boolean getInitAuth() {
        return initAuth;
    }

    /** Test hook: the device's alias, null when it has none. */
    public static String getAlias() {
        return alias;
    }
}
