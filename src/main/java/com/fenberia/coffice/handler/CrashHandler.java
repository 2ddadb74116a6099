/*
 * Process-wide uncaught-exception handler kept as a single instance. init puts it in front of
 * whatever default handler was set before. Each crash is logged with the thread name and stack
 * trace and then handed on to that earlier handler.
 */
package com.fenberia.coffice.handler;

import android.content.Context;

import com.fenberia.coffice.tools.Logger;

/**
 * 全局未捕获异常处理：记录崩溃日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Without this check, a second init would record this handler as its own predecessor, and
        // a crash would then recurse forever.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e(TAG, "程序崩溃, 线程: " + thread.getName(), ex);
        // When there was no earlier handler, the crash is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
