/*
 * Runs a two-step login with a one-time code. onCreateView reads the optional userRegion argument,
 * which fixes addressType as "email" or "phone" for every request. requestCode checks the typed
 * address and sends it to API 1, and that call's success reveals the code field. verifyCode sends
 * the same stored address with the typed code to API 2, whose success stores the returned user id
 * and API key in UserSession before handing over to the login activity's region step. Both
 * requests show a progress dialog that onApiSuccess and onApiError dismiss.
 */
package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/*
 * Login with a one-time code sent to the user's e-mail, or with a "userRegion" argument to their
 * phone number (API 1 asks for the code, API 2 checks it)
 */
public class EmailOtpFragment extends Fragment implements View.OnClickListener, ApiResponseListener {

    View rootView;
    Context context;
    EditText addressInput;
    EditText codeInput;
    View codeWrapper;
    ApiCentralTT apiClient;
    String userRegion;
    // "email" or "phone", and the address the code was sent to
    String addressType;
    String address;

    /**
     * The allowed list is a JSON array of e-mail domains; "ALL" allows every address.
     */
    boolean isAllowedEmail(String email) {
        String domain = email.substring(email.indexOf("@") + 1);
        try {
            JSONArray allowed = new JSONArray(UserPreferences.getInstance(context).getAllowedEmailLogin());
            for (int i = 0; i < allowed.length(); i++) {
                String entry = allowed.getString(i).replace("@", "");
                if (entry.equalsIgnoreCase("ALL") || entry.equalsIgnoreCase(domain))
                    return true;
            }
        } catch (JSONException e) {
            // A preference that is not a valid JSON array leaves the loop early, and the method
            // returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The checks run in order and stop at the first failure, whose message goes on the field; in
     * phone mode only the empty check applies.
     */
    void requestCode() {
        String input = addressInput.getText().toString().trim();
        if (input.isEmpty()) {
            addressInput.setError(userRegion == null ? "Please enter email" : "Please enter phone number");
        } else if (userRegion == null && !AppUtils.isValidEmail(input)) {
            addressInput.setError("Please enter a valid email");
        } else if (userRegion == null && !isAllowedEmail(input)) {
            addressInput.setError("This email is not allowed to login");
        } else {
            addressInput.setError(null);
            // Kept because verifyCode sends this same address with the code; editing the field
            // afterwards changes nothing until the code is requested again.
            address = input;
            HashMap<String, String> params = new HashMap<>();
            params.put(addressType, address);
            AppUtils.showProgressDialog(context, "");
            apiClient.callApi(1, params, this, "API_EMAIL_OTP_TAG");
        }
    }

    void verifyCode() {
        String code = codeInput.getText().toString().trim();
        if (code.isEmpty()) {
            codeInput.setError("Please enter the code");
        } else {
            codeInput.setError(null);
            HashMap<String, String> params = new HashMap<>();
            params.put(addressType, address);
            params.put("otp", code);
            AppUtils.showProgressDialog(context, "");
            apiClient.callApi(2, params, this, "API_VERIFY_EMAIL_OTP_TAG");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_email_otp_send_button:
                requestCode();
                break;
            case R.id.txt_email_otp_verify_button:
                verifyCode();
                break;
        }
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    /**
     * After the code is accepted the user is logged in; the profile step completes the login as an
     * e-mail login, or with the region as a phone login.
     */
    @Override
    public void onApiSuccess(int api, Object response) {
        AppUtils.dismissProgressDialog();
        switch (api) {
            case 1:
                // The code field is made visible only here, after the server has accepted the
                // address.
                codeWrapper.setVisibility(View.VISIBLE);
                Toast.makeText(context, "A login code was sent to " + address, Toast.LENGTH_LONG).show();
                break;
            case 2:
                try {
                    // API 2's answer arrives as JSON text and must hold app_user_id and api_key; a
                    // missing key throws JSONException.
                    JSONObject user = new JSONObject((String) response);
                    UserSession session = UserSession.getInstance(context);
                    session.setAppUserId(user.getString("app_user_id"));
                    session.setApiKey(user.getString("api_key"));
                    ((BralaliaLoginActivity) context).showRegionFragment(userRegion);
                } catch (JSONException e) {
                    // A malformed answer is reported like a server error, as a toast with the
                    // parser's message.
                    onApiError(api, e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onApiError(int api, String error) {
        AppUtils.dismissProgressDialog();
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_email_otp, container, false);
        context = getActivity();
        apiClient = ApiCentralTT.getInstance(context);
        // Requires an arguments bundle, because a null from getArguments() makes this line throw;
        // a bundle without "userRegion" selects e-mail mode.
        userRegion = getArguments().getString("userRegion");
        addressType = userRegion == null ? "email" : "phone";
        addressInput = (EditText) rootView.findViewById(R.id.edt_email_otp_address);
        if (userRegion != null) {
            addressInput.setHint(R.string.login_phone_hint);
            addressInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        codeInput = (EditText) rootView.findViewById(R.id.edt_email_otp_code);
        codeWrapper = rootView.findViewById(R.id.lyt_email_otp_code_wrapper);
        rootView.findViewById(R.id.txt_email_otp_send_button).setOnClickListener(this);
        rootView.findViewById(R.id.txt_email_otp_verify_button).setOnClickListener(this);
        return rootView;
    }
}
