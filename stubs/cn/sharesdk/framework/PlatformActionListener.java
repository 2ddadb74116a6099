/*
 * Stand-in for ShareSDK's PlatformActionListener (Mob share and sign-in service, not served):
 * hears the outcome of a share or a sign-in.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> data);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
