/*
 * Builds a deep link for a program id from string resources and opens the system share chooser
 * with that link as plain text.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bralalia.android.just_local_tango.mobile.R;

public class ShareHelper {

    /**
     * Wraps an ACTION_SEND intent in a chooser titled Share. No new-task flag is set, so the
     * context should be an Activity.
     */
    public static void share(String pid, Context context) {
        // handles sharing of content
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareLink(pid, context));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "content share");

        context.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    public static String buildShareLink(String pid, Context context) {
        // Joins scheme, the literal ://, host, prefix, the pid query constant and the pid in that
        // order. A null pid becomes the text null through string concatenation.
        String link = context.getString(R.string.scheme)
                + "://" + context.getString(R.string.host)
                + context.getString(R.string.prefix)
                + BroadcastConstants.pidQuery + pid;
        Log.d("Share link: ", "" + link);
        return link;
    }
}
