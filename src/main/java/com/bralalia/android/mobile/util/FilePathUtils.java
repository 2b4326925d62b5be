/*
 * Returns a file Uri's path as is. Any other Uri is copied into the cache dir under the provider's
 * display name, and the copy's absolute path is returned, or null if the copy fails.
 */
package com.bralalia.android.mobile.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked content or file Uri into a local file path. Content the app cannot read as a file
 * is copied into the cache dir first.
 */
public class FilePathUtils {
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Used when the provider gives no display name; the same display name picked twice
        // overwrites the earlier copy.
        String name = "picked_" + System.currentTimeMillis();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // A null stream from openInputStream throws here and, like any copy failure, ends in
            // null.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            AppLog.log(e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
