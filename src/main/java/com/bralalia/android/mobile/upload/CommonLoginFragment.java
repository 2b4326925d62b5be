package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.callback.LoginView;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/* Login options: Facebook, phone number and e-mail, as the preferences allow */
public class CommonLoginFragment extends Fragment implements View.OnClickListener, ApiResponseListener {

    View rootView;
    Context context;
    EditText phoneInput;
    String region;

    /**
     * Phone login (API 4) gives the app user id and api key; the profile step follows with the
     * device's region.
     */
    void loginWithPhone() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.isEmpty()) {
            phoneInput.setError("Please enter phone number");
            return;
        }
        phoneInput.setError(null);
        region = Locale.getDefault().getCountry();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("userRegion", region);
        AppUtils.showProgressDialog(context, "");
        ApiCentralTT.getInstance(context).callApi(4, params, this, "API_PHONE_LOGIN_TAG");
    }

    @Override
    public void onClick(View v) {
        BralaliaLoginActivity loginActivity = (BralaliaLoginActivity) context;
        switch (v.getId()) {
            case R.id.txt_common_login_facebook:
                loginActivity.startFacebookLogin();
                break;
            case R.id.txt_common_login_phone:
                loginWithPhone();
                break;
            case R.id.txt_common_login_email:
                loginActivity.showEmailOtpFragment();
                break;
        }
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        AppUtils.dismissProgressDialog();
        try {
            JSONObject user = new JSONObject((String) response);
            UserSession session = UserSession.getInstance(context);
            session.setAppUserId(user.getString("app_user_id"));
            session.setApiKey(user.getString("api_key"));
            ((BralaliaLoginActivity) context).showRegionFragment(region);
        } catch (JSONException e) {
            onApiError(api, e.getMessage());
        }
    }

    @Override
    public void onApiError(int api, String error) {
        ((LoginView) context).onLoginFailed(error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_login, container, false);
        context = getActivity();
        UserPreferences prefs = UserPreferences.getInstance(context);
        phoneInput = (EditText) rootView.findViewById(R.id.edt_common_login_phone);
        View facebookButton = rootView.findViewById(R.id.txt_common_login_facebook);
        View phoneWrapper = rootView.findViewById(R.id.lyt_common_login_phone_wrapper);
        View emailButton = rootView.findViewById(R.id.txt_common_login_email);
        facebookButton.setVisibility(prefs.isShowFacebookLogin() ? View.VISIBLE : View.GONE);
        phoneWrapper.setVisibility(prefs.isShowPhoneLogin() ? View.VISIBLE : View.GONE);
        emailButton.setVisibility(prefs.isShowEmailLogin() ? View.VISIBLE : View.GONE);
        facebookButton.setOnClickListener(this);
        rootView.findViewById(R.id.txt_common_login_phone).setOnClickListener(this);
        emailButton.setOnClickListener(this);
        return rootView;
    }
}
