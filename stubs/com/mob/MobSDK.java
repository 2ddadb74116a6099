/*
 * Stand-in for MobSDK, the start-up entry of the Mob share and sign-in service (not served).
 * It records that the service started and with which privacy-policy consent; the share
 * platforms (cn.sharesdk.framework) use the application context it was started with.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Boolean policyGranted;
    private static Context context;

    /** Records the user's answer to the privacy policy; the callback, when given, hears it back. */
    public static void submitPolicyGrantResult(boolean granted, PolicyGrantCallback callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(granted);
        }
    }

    /** Starts the service with the application context. */
    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    /** The application context given to init, or null before it. */
    public static Context getContext() {
        return context;
    }

    /** Whether init has run. */
    public static boolean isStarted() {
        return context != null;
    }

    /** The consent given to submitPolicyGrantResult, or null when none was given. */
    public static Boolean getPolicyGrantResult() {
        return policyGranted;
    }
}
