/*
 * Receives push callbacks and forwards them to PushPlugin's static methods: the text of a custom
 * message when it arrives, and the extras of a notification when it is opened.
 */
package com.fenberia.coffice.jpush;

import android.content.Context;

import com.fenberia.coffice.plugin.PushPlugin;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送消息接收：自定义消息交给H5的receiveAMessage，通知点击交给H5的onMessageClick
 */
public class PushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage message) {
        // Only the message body is passed on; the other fields of the custom message are dropped.
        PushPlugin.receiveMessage(message.message);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        PushPlugin.onMessageClick(message.notificationExtras);
    }
}
