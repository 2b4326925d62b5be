// Stand-in for the Facebook SDK's AppInviteDialog: hands the invite to whatever handles the Intent
// action "com.facebook.share.APP_INVITE" (extra "applink_url"), where the real SDK shows its dialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final String ACTION_APP_INVITE = "com.facebook.share.APP_INVITE";

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        try {
            activity.startActivity(new Intent(ACTION_APP_INVITE).putExtra("applink_url", content.getApplinkUrl()));
        } catch (ActivityNotFoundException e) {
            Log.w("AppInviteDialog", "no app handles app invites", e);
        }
    }
}
