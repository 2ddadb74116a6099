/*
 * Stand-in for ShareSDK's Platform (Mob share and sign-in service, not served), for the WeChat
 * platforms: isClientValid asks the package manager whether the WeChat app is installed; share
 * hands the content to that app by an ACTION_SEND intent and reports onError when it cannot.
 * Sign-in is an outside service and is not rebuilt: showUser reports onError; only a test may
 * report a signed-in user, through signInForTest.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform() {
    }

    /** Whether the WeChat app is installed. */
    public boolean isClientValid() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Forgets the signed-in user. */
    public void removeAccount(boolean removeCookie) {
        db.set(null, null, null);
    }

    /** Chooses app (SSO) or web sign-in; sign-in is not rebuilt, so the choice changes nothing. */
    public void SSOSetting(boolean disabled) {
    }

    /** Hands the content to the WeChat app; onError when it is missing or takes no such intent. */
    public void share(ShareParams params) {
        Context context = MobSDK.getContext();
        if (!isClientValid()) {
            reportError(ACTION_SHARE, new IllegalStateException("WeChat app not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WECHAT_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(params.imagePath)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{params.text, params.url, params.titleUrl, params.imageUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // ActivityNotFoundException, or a file uri that may not leave the app
            reportError(ACTION_SHARE, e);
        }
    }

    /** Sign-in is an outside service that this build does not have: always onError. */
    public void showUser(String account) {
        reportError(ACTION_USER_INFOR, new UnsupportedOperationException("WeChat sign-in is not available"));
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Test hook: completes a sign-in on the named platform as the outside service would, fills
     * its PlatformDb and tells its listener onComplete.
     */
    public static void signInForTest(String platformName, String userId, String userIcon, String userName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.db.set(userId, userIcon, userName);
        if (platform.listener != null) {
            HashMap<String, Object> user = new HashMap<>();
            user.put("openid", userId);
            user.put("headimgurl", userIcon);
            user.put("nickname", userName);
            platform.listener.onComplete(platform, ACTION_USER_INFOR, user);
        }
    }

    private void reportError(int action, Throwable throwable) {
        if (listener != null) {
            listener.onError(this, action, throwable);
        }
    }

    /** What to share; SharePlugin passes SHARE_WEBPAGE. */
    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imagePath;
        private String imageUrl;
        private String url;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
