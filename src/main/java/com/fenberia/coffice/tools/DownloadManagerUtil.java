/*
 * Queues a file download through the system DownloadManager and can cancel it by id. download
 * stores the file as an APK under the app's external Downloads files directory. It returns the id
 * that clearCurrentTask later takes.
 */
package com.fenberia.coffice.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

/**
 * DownloadManagerUtil
 */
@Deprecated
public class DownloadManagerUtil {
    /**
     * 下载网络资源工具类
     *
     * @param mContext
     * @param url
     * @param title
     * @param description
     * @return
     */
    public static long download(Context mContext, String url, String title, String description) {


        long downloadId;
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // A notification shows while the file downloads and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //保存路径 1.内部空间 2.外部空间 3. 外部公共空间
        //保存文件名称
        String fileName;
        if (url.endsWith(".apk")) {
            // The name keeps the slash, so a URL ending in /app.apk saves as "/app.apk" under
            // Downloads; other URLs get a timestamped name that still carries the .apk extension.
            fileName = url.substring(url.lastIndexOf("/"));
        } else {
            fileName = "download_" + System.currentTimeMillis() + ".apk";
        }
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setVisibleInDownloadsUi(true);
        request.setTitle(title);
        request.setDescription(description);
        // The APK MIME type is set whatever the URL actually serves.
        request.setMimeType("application/vnd.android.package-archive");
        downloadId = ((DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Log.i("dlmgr", "loadId = " + downloadId);
        return downloadId;
    }

    public static void clearCurrentTask(Context context, long id) {
        DownloadManager dManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // Removing cancels the download and deletes its file; an IllegalArgumentException here
            // is printed and swallowed.
            dManager.remove(id);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
