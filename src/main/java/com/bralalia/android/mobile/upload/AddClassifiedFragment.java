/*
 * Shows the listing form, checks it and hands the trimmed values to the hosting LandingActivity.
 * getActivity() is cast to LandingActivity in onClick, so the fragment must be hosted there.
 */
package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;

import java.util.HashMap;

/**
 * Classified listing form (used when talent upload is off): title, description and contact
 * details, sent through LandingActivity.submitListing.
 */
public class AddClassifiedFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read in onClick; the form must be created before the post button can
     * reach onClick.
     */
    EditText titleField, summaryField, phoneField, emailField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_classified, container, false);
        titleField = (EditText) rootView.findViewById(R.id.edt_add_classified_title);
        summaryField = (EditText) rootView.findViewById(R.id.edt_add_classified_summary);
        phoneField = (EditText) rootView.findViewById(R.id.edt_add_classified_phone);
        emailField = (EditText) rootView.findViewById(R.id.edt_add_classified_email);
        // This fragment is the post button's click handler.
        rootView.findViewById(R.id.btn_classified_post_button).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the title is required; the field shows the error and nothing is sent. The other
        // fields may be sent as empty strings.
        if (titleField.getText().toString().trim().isEmpty()) {
            titleField.setError("Please enter title");
            return;
        }
        // Every value is trimmed before it is put under the key the listing request expects.
        HashMap<String, String> params = new HashMap<>();
        params.put("program_name", titleField.getText().toString().trim());
        params.put("synopsis", summaryField.getText().toString().trim());
        params.put("phoneNo", phoneField.getText().toString().trim());
        params.put("emailId", emailField.getText().toString().trim());
        // The listing goes to the channel currently chosen as the lounge filter in the activity's
        // preferences.
        params.put("channel_id", ((LandingActivity) getActivity()).AppPreferences.getLoungeFilterChannelId());
        ((LandingActivity) getActivity()).submitListing(params);
        // The form closes as soon as the values are handed over.
        getFragmentManager().popBackStack();
    }
}
