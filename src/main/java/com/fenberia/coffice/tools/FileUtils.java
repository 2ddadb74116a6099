/*
 * Resolves a URI to a file-system path. A file URI gives its path directly. A content URI is
 * queried for the media DATA column. Any other scheme gives null.
 */
package com.fenberia.coffice.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 获取uri对应的文件路径
     *
     * @return file: uri的路径，content: uri在MediaStore中的DATA列；没有时为null
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor, and a null cursor from query is allowed because
        // closing a null resource is skipped.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider has no such column, which maps to
                // null here.
                return index < 0 ? null : cursor.getString(index);
            }
        }
        // Also reached when the query returns no rows.
        return null;
    }
}
