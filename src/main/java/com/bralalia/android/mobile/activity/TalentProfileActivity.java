package com.bralalia.android.mobile.activity;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.upload.EditProfileFragment;
import com.bralalia.android.mobile.upload.TalentProfileFragment;

/**
 * Shows a user's talent profile (extras friend_app_user_id and friend_user_name). The profile
 * fragment opens EditProfileFragment over it in the same container.
 */
public class TalentProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_profile);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profileContainer, new TalentProfileFragment()).commit();
        }
    }

    /**
     * EditProfileFragment asks for the storage permission (122) through the activity, so a grant
     * is handed back to it to open the image picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.profileContainer);
        if (requestCode == 122 && fragment instanceof EditProfileFragment && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((EditProfileFragment) fragment).openImagePicker();
        }
    }
}
