// Stand-in for the version-check library's DownloadBuilder: executeMission downloads the url with
// OkHttp on a background thread into filesDir/versions/<code>.apk (kept when already there and
// force-redownload is off), then starts the system installer on it from the main thread. No
// dialogs: the download is always direct and silent.
package com.allenliu.versionchecklib.v2.builder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {
    private static final String TAG = "DownloadBuilder";

    private final UIData uiData;
    private int versionCode;
    private boolean forceRedownload;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    /** Always direct here. */
    public DownloadBuilder setDirectDownload(boolean directDownload) {
        return this;
    }

    /** No dialog here. */
    public DownloadBuilder setShowDownloadingDialog(boolean show) {
        return this;
    }

    /** No dialog here, so the user has nothing to turn down and the listener is never called. */
    public DownloadBuilder setForceUpdateListener(ForceUpdateListener listener) {
        return this;
    }

    public DownloadBuilder setNewestVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public void executeMission(Context context) {
        final Context app = context.getApplicationContext();
        final File apk = new File(new File(app.getFilesDir(), "versions"), versionCode + ".apk");
        new Thread(() -> {
            try {
                if (forceRedownload || !apk.exists()) {
                    download(uiData.downloadUrl, apk);
                }
                new Handler(Looper.getMainLooper()).post(() -> install(app, apk));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "download failed: " + uiData.downloadUrl, e);
            }
        }, "apk-download").start();
    }

    /** Writes to a temporary file first, so a broken download never counts as present. */
    private static void download(String url, File apk) throws IOException {
        apk.getParentFile().mkdirs();
        File part = new File(apk.getPath() + ".part");
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        if (!part.renameTo(apk)) {
            throw new IOException("cannot move " + part + " to " + apk);
        }
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
