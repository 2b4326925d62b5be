package com.bralalia.android.mobile.util;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

/**
 * Debug logging, short messages to the user and MIME types by file extension.
 */
public class AppLog {
    private static final String TAG = "TeleTango";
    /**
     * Internal builds offer the latest apk through another app instead of the store.
     */
    public static boolean isInternalBuild = false;

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Context context, String message) {
        Log.d(context.getClass().getSimpleName(), String.valueOf(message));
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes the extension with its leading dot, e.g. ".pdf".
     */
    public static String getMimeType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.replaceFirst("^\\.", "").toLowerCase());
    }
}
