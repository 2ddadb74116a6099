// Stand-in for the JPush SDK's NotificationMessage: a notification's extras (JSON text).
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
