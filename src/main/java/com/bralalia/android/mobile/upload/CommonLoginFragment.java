/*
 * Shows the login choices the user preferences enable and hands each tap to the hosting
 * BralaliaLoginActivity. getActivity() is cast to that activity, so this fragment only works
 * inside it.
 */
package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.util.UserPreferences;

import java.util.Locale;

/* Login options: Facebook, phone number and e-mail, as the preferences allow */
public class CommonLoginFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Each choice calls a method of the login activity.
        BralaliaLoginActivity loginActivity = (BralaliaLoginActivity) getActivity();
        switch (v.getId()) {
            case R.id.txt_common_login_facebook:
                // Facebook login runs in the activity, not in this fragment.
                loginActivity.startFacebookLogin();
                break;
            case R.id.txt_common_login_phone:
                // The phone login is verified by a code like the e-mail one; the profile step
                // follows with the device's region.
                loginActivity.showEmailOtpFragment(Locale.getDefault().getCountry());
                break;
            case R.id.txt_common_login_email:
                // A null region marks the e-mail path, while the phone path passes the device's
                // country code, e.g. GB for a device set to en_GB.
                loginActivity.showEmailOtpFragment(null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_login, container, false);
        UserPreferences prefs = UserPreferences.getInstance(getActivity());
        View facebookButton = rootView.findViewById(R.id.txt_common_login_facebook);
        View phoneButton = rootView.findViewById(R.id.txt_common_login_phone);
        View emailButton = rootView.findViewById(R.id.txt_common_login_email);
        // Each choice is shown only when its preference is set; a GONE view cannot be tapped, so
        // the listeners below only matter for visible buttons.
        facebookButton.setVisibility(prefs.isShowFacebookLogin() ? View.VISIBLE : View.GONE);
        phoneButton.setVisibility(prefs.isShowPhoneLogin() ? View.VISIBLE : View.GONE);
        emailButton.setVisibility(prefs.isShowEmailLogin() ? View.VISIBLE : View.GONE);
        facebookButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        return rootView;
    }
}
