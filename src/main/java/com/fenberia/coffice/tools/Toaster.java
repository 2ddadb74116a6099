/*
 * Shows centred short toasts using the Application stored by init, which must run before any show
 * call. show drops a repeat of the same text that arrives within 2000 ms.
 */
package com.fenberia.coffice.tools;

import android.app.Application;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * toast管理
 */
public class Toaster {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
    private static CharSequence lastText;
    private static long lastTime;
    public static void show(CharSequence text) {
            // Skipped calls leave lastTime unchanged: "Saved" at 0 ms and again at 1500 ms is
            // dropped, but a third call at 2100 ms shows.
            if(TextUtils.equals(lastText, text) && System.currentTimeMillis()-lastTime < 2000) {
                return;
            }
            Toast toast= Toast.makeText(application, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);//居中显示
            toast.show();
            lastText = text;
            lastTime = System.currentTimeMillis();
    }

    public static void show(int resId) {
        show(application.getText(resId));
    }

    public static void showCustomizeView(View view){
        // setView replaces the placeholder text, and this path skips the repeat check.
        Toast toast= Toast.makeText(application, "Customize view", Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER,0,0);//居中显示
        toast.show();
    }
}
