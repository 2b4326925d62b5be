// Stand-in for the Facebook SDK's FacebookActivity, where the real SDK shows its login. Here it is
// empty: whoever plays the user finishes it with RESULT_OK and extras "user_id"/"access_token", or
// RESULT_CANCELED (see CallbackManager). Needs <activity android:name="com.facebook.FacebookActivity"/>.
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
