/*
 * Stand-in for the callback type of MobSDK.submitPolicyGrantResult (Mob share and sign-in
 * service, not served): hears that the consent was recorded.
 */
package com.mob;

public interface PolicyGrantCallback {
    void onComplete(boolean granted);
}
