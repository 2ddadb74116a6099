/*
 * Stand-in for ShareSDK's PlatformDb (Mob share and sign-in service, not served): the signed-in
 * user of a platform; empty until a sign-in completes.
 */
package cn.sharesdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformDb {

    private String userId;
    private String userIcon;
    private String userName;

    void set(String userId, String userIcon, String userName) {
        this.userId = userId;
        this.userIcon = userIcon;
        this.userName = userName;
    }

    /** The user as a JSON object text. */
    public String exportData() {
        JSONObject json = new JSONObject();
        try {
            json.put("userID", userId);
            json.put("icon", userIcon);
            json.put("nickname", userName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserName() {
        return userName;
    }
}
