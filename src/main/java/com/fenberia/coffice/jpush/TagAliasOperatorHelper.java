/*
 * Lazily created singleton that must be given a context through init before setAlias or
 * deleteAlias is called. Each of those calls passes the push library a new sequence number from
 * one shared counter.
 */
package com.fenberia.coffice.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名操作：设置、删除别名，每次操作带一个递增的序号
 */
public class TagAliasOperatorHelper {
    private static TagAliasOperatorHelper instance;

    private Context context;
    /**
     * 操作序号，每次调用加一
     */
    private int sequence;

    private TagAliasOperatorHelper() {
    }

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so an Activity passed in is not retained by the
        // singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * 设置别名
     */
    public synchronized void setAlias(String alias) {
        // The pre-increment makes the first call use 1 and each later call one more; both methods
        // draw from this one counter.
        JPushInterface.setAlias(context, ++sequence, alias);
    }

    /**
     * 删除别名
     */
    public synchronized void deleteAlias() {
        JPushInterface.deleteAlias(context, ++sequence);
    }
}
