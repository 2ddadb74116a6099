// Stand-in for the JPush SDK's JCollectionAuth: records the user's consent to data collection.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static Boolean auth;

    public static void setAuth(Context context, boolean auth) {
        JCollectionAuth.auth = auth;
    }

    /** Test hook: the consent last given, null when none was given. */
    public static Boolean getAuth() {
        return auth;
    }
}
