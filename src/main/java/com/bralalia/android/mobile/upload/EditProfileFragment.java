/*
 * Loads the signed-in user's profile into an edit form, lets the user pick a new picture and
 * change name and email, saves the changes, then finishes by completing login in the host activity
 * or by popping itself off the back stack. onCreateView binds the views, reads the "userRegion"
 * argument and requests the profile under API code 86. Continue and Skip only get click listeners
 * once that request succeeds or fails. The save goes out under code 85 with upload progress shown
 * on a donut. When a region was passed and the sync box is ticked, finishing first asks for
 * contacts permission and uploads the phone book under code 87 from a background task.
 */
package com.bralalia.android.mobile.upload;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.GetProfileResponse;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppLog;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.BroadcastConstants;
import com.bralalia.android.mobile.util.FilePathUtils;
import com.bralalia.android.mobile.util.RoundedTransformation;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.squareup.picasso.Picasso;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Fragment that shows options to edit user profile */
public class EditProfileFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, ApiResponseListener {

    View rootView;
    Context context;
    /**
     * Read from the fragment arguments. When it is null the contacts checkbox is hidden and the
     * flow finishes as an email login; otherwise it finishes as a phone-number login.
     */
    String userRegion;
    ImageView profileImage;
    EditText emailInput;
    EditText firstNameInput;
    EditText lastNameInput;
    EditText phoneInput;
    DonutProgress uploadProgress;
    TextView continueButton;
    TextView skipButton;
    CheckBox syncContactsCheck;
    ApiCentralTT apiClient;

    /**
     * File-system path of the picked image, set in onActivityResult. When it is null or empty, no
     * picture is sent with the save.
     */
    public String uploadFilePath;
    private UserPreferences prefs;
    private UserSession brandConfig;
    /**
     * Request codes for the permission and picker calls. Only PICK_IMAGE_REQUEST is checked in
     * this class. The permission requests go through the activity, so their results are delivered
     * to the activity.
     */
    final int READ_STORAGE_REQUEST = 122;
    final int READ_CONTACTS_REQUEST = 123;
    final int PICK_IMAGE_REQUEST = 202;


    /**
     * Explains a permission before asking for it. The system request runs only from the OK
     * listener, and Cancel just closes the dialog without requesting anything.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setMessage(message);
        alertbox.setPositiveButton("OK", clickListener);
        alertbox.setNegativeButton("Cancel", null);
        alertbox.create().show();
    }

    /**
     * Pops the latest entry of the activity's fragment back stack.
     */
    private void closeFragment() {
        getActivity().getFragmentManager().popBackStack();
    }

    //after completion of profile, send a local broadcast
    private void sendLocalBroadcast() {
        Intent intent = new Intent(BroadcastConstants.broadcastAction);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    public String getPathFromUri(Uri uri) {
        return FilePathUtils.getPath(getActivity(), uri);
    }

    /**
     * Must run after rootView is inflated, and it needs arguments set on the fragment because
     * getArguments() is dereferenced directly. It caches the context and the shared API,
     * preference and session instances that the later callbacks use.
     */
    void bindViews() {
        context = getActivity();
        apiClient = ApiCentralTT.getInstance(getActivity());
        prefs = UserPreferences.getInstance(getActivity());
        brandConfig = UserSession.getInstance(getActivity());
        userRegion = getArguments().getString("userRegion");

        uploadProgress = (DonutProgress) rootView.findViewById(R.id.donut_progress_edit_profile);
        profileImage = (ImageView) rootView.findViewById(R.id.img_edit_profile_user_image);
        emailInput = (EditText) rootView.findViewById(R.id.edt_edit_profile_input_email);
        firstNameInput = (EditText) rootView.findViewById(R.id.edt_edit_profile_input_first_name);
        lastNameInput = (EditText) rootView.findViewById(R.id.edt_edit_profile_input_last_name);
        phoneInput = (EditText) rootView.findViewById(R.id.edt_edit_profile_input_phone_number);
        continueButton = (TextView) rootView.findViewById(R.id.txt_edit_profile_continue_button);
        syncContactsCheck = (CheckBox) rootView.findViewById(R.id.chk_edit_profile_sync_contact);
        skipButton = (TextView) rootView.findViewById(R.id.txt_edit_profile_skip_button);
        if (userRegion == null) {
            syncContactsCheck.setVisibility(View.GONE);
        }

        // The skip button is hidden unless this preference allows skipping.
        if (!prefs.isEditProfileAllowSkip()) {
            skipButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
        // Only the save request (85) drives the donut. The percent is progress*100/total, so 512
        // of 2048 bytes gives 25. The product is computed in long so large byte counts don't
        // overflow before the division. Any other api, or progress beyond total, hides the donut.
        if (api == 85 && progress <= total) {
            uploadProgress.setVisibility(View.VISIBLE);
            uploadProgress.setProgress((int) (progress * 100L / total));
        } else {
            uploadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        // Closes the dialog shown by fetchUserProfile before branching on the api code.
        AppUtils.dismissProgressDialog();
        switch (api) {
            case 85:
                // Phone-number flow. A ticked sync box defers finishing until the contacts are
                // read (see ContactsSyncTask); otherwise the flow finishes at once. Inside the
                // login activity finishing means completeLogin, and elsewhere the fragment is
                // closed.
                if (userRegion != null) {
                    if (syncContactsCheck.isChecked()) {
                        requestContactsPermission();
                    }else {
                        if (context instanceof BralaliaLoginActivity) {
                            ((BralaliaLoginActivity) context).completeLogin("login_type_phone_number");
                        } else {
                            closeFragment();
                        }
                    }

                }else{
                    // Email flow. Only this branch sends the local broadcast before closing
                    // outside of login; the phone-number branch closes without it.
                    if (context instanceof BralaliaLoginActivity) {
                        ((BralaliaLoginActivity) context).completeLogin("login_type_email");
                    } else {
                        sendLocalBroadcast();
                        closeFragment();
                    }
                }
                break;
            case 86:
                // Fills the form from the fetched profile. Null fields leave the inputs as they
                // are, and a null or empty picture URL keeps the current image.
                GetProfileResponse profile = (GetProfileResponse) response;
                if (profile.getProfile_pic_url() != null && !profile.getProfile_pic_url().isEmpty()) {
                    Picasso.with(context)
                            .load(profile.getProfile_pic_url())
                            .fit()
                            .centerCrop()
                            .transform(new RoundedTransformation(300,0))
                            .into(profileImage);
                }
                if (profile.getEmail() != null) {
                    emailInput.setText(profile.getEmail());
                }
                if (profile.getFirst_name() != null) {
                    firstNameInput.setText(profile.getFirst_name());
                }
                if (profile.getLast_name() != null) {
                    lastNameInput.setText(profile.getLast_name());
                }
                if (profile.getPhone() != null) {
                    phoneInput.setText(profile.getPhone());
                }
                // Whether the phone field can be edited comes from a preference. The phone value
                // is not part of the data that submitProfile sends.
                phoneInput.setEnabled(prefs.isEditProfileEditPhoneNumber());
                // Continue and Skip become clickable only now, so the user can't act on a form
                // that is still loading.
                continueButton.setOnClickListener(this);
                skipButton.setOnClickListener(this);

                break;
        }
    }

    @Override
    public void onApiError(int api, String error) {
        AppUtils.dismissProgressDialog();
        switch (api) {
            // A failed fetch still enables both buttons, so the user can fill in the form by hand
            // or skip.
            case 86:
                continueButton.setOnClickListener(this);
                skipButton.setOnClickListener(this);
                break;
            // A failed save gives Continue back, so the user can try again.
            case 85:
                continueButton.setOnClickListener(this);
                break;
        }
    }

    /**
     * The picture click is routed through onClick. The email field's editor-action listener
     * returns false, so the keyboard action keeps its default behaviour.
     */
    void setListeners() {
        profileImage.setOnClickListener(this);
        emailInput.setOnEditorActionListener(this);
    }

    void fetchUserProfile() {
        // The result arrives under 86 in onApiSuccess or onApiError, and both of them dismiss this
        // dialog.
        AppUtils.showProgressDialog(context, "");
        apiClient.callApi(86, null, this, "API_GET_USER_PROFILE_TAG");
    }

    public void previewSelectedImage() {
        // Uses the same rounded, center-cropped transformation as the fetched picture, so the
        // preview matches it.
        Picasso.with(context)
                .load("file://" + uploadFilePath)
                .fit()
                .centerCrop()
                .transform(new RoundedTransformation(300,0))
                .into(profileImage);
    }


    /**
     * Returns true only when the email passes AppUtils.isValidEmail and the trimmed first name is
     * non-empty. The email is checked first, so a bad email leaves the first name unchecked. For
     * example, a valid email with a first name of "  " sets the first-name error and returns
     * false. Each field that passes has its error cleared.
     */
    boolean validateInputs() {
        boolean status = false;
        if (!AppUtils.isValidEmail(emailInput.getText().toString())) {
            emailInput.setError("Please enter email");

        } else {
            emailInput.setError(null);
            if (firstNameInput.getText().toString().trim().isEmpty()) {
                firstNameInput.setError("Please enter first name");
                status = false;
            } else {
                firstNameInput.setError(null);
                status = true;
            }
        }
        return status;
    }

    void submitProfile() {
        // The first name is always sent trimmed. Last name, email and picture path are added only
        // when non-empty, so blank fields are left out of the request rather than sent as empty
        // strings.
        HashMap<String, String> userData = new HashMap<>();
        userData.put("firstname", firstNameInput.getText().toString().trim());

        if (!lastNameInput.getText().toString().trim().isEmpty()) {
            userData.put("lastname", lastNameInput.getText().toString().trim());
        }
        if (!emailInput.getText().toString().trim().isEmpty()) {
            userData.put("email", emailInput.getText().toString().trim());
        }
        if (uploadFilePath != null && !uploadFilePath.isEmpty()) {
            userData.put("fileToUpload", uploadFilePath);
        }
        // The result arrives in onApiSuccess under 85, and upload progress arrives in
        // onApiProgress.
        apiClient.callApi(85, userData, this, "API_EDIT_USER_PROFILE_TAG");
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Returning false leaves the action unconsumed, so the default IME handling runs.
        return false;
    }

    public void syncPhoneContacts() {

        // Reads the contacts off the main thread. The task itself finishes the flow, so nothing
        // may follow this call.
        new ContactsSyncTask().execute();
    }

    /**
     * Shows a dialog and builds a JSON array of name and phone_number pairs in the background. On
     * completion it uploads the array under code 87 and then finishes the phone-number flow,
     * whether or not anything was sent.
     */
    private class ContactsSyncTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            AppUtils.showProgressDialog(context, "Please wait...");
            super.onPreExecute();
        }

        protected JSONArray loadContactsJson(Void... params) {
            JSONArray jsonPhoneBook = new JSONArray();
            try {

                ContentResolver contentResolver = context.getContentResolver();
                // Queries every contact with all columns. Each contact that has a phone number
                // gets a second query for its numbers.
                Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // HAS_PHONE_NUMBER is read as a string and parsed before comparing.
                        // Contacts without numbers are skipped.
                        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                            while (phoneCursor.moveToNext()) {
                                int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                // One entry per number, so a contact with two numbers appears
                                // twice under the same name.
                                JSONObject contactData = new JSONObject();
                                contactData.put("name", name);
                                contactData.put("phone_number", phoneNumber);
                                // JSONObject.put drops a key whose value is null. An entry with
                                // neither a name nor a number is therefore empty and is left out.
                                if (contactData.length() != 0) {
                                    jsonPhoneBook.put(contactData);
                                }
                            }
                            phoneCursor.close();
                        }

                    }
                }
                cursor.close();

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure discards the whole list by returning null, which onContactsLoaded
                // treats like an empty phone book.
                jsonPhoneBook = null;
            }
            return jsonPhoneBook;
        }

        /**
         * The upload under 87 is fired without waiting, and login completes or the fragment closes
         * right after. Neither API callback acts on code 87 beyond dismissing the progress dialog.
         */
        protected void onContactsLoaded(JSONArray result) {
            AppUtils.dismissProgressDialog();
            if (result != null && result.length() != 0) {
                HashMap<String, String> contactsListBody = new HashMap<>();
                contactsListBody.put("friends_phone_list", result.toString());
                contactsListBody.put("userRegion", userRegion);
                apiClient.callApi(87, contactsListBody, EditProfileFragment.this, "API_UPDATE_USER_PHONE_FRIENDS_TAG");
            }
            if (context instanceof BralaliaLoginActivity) {
                ((BralaliaLoginActivity) context).completeLogin("login_type_phone_number");
            }else{
                closeFragment();
            }
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            // Runs on a worker thread. It only reads through the content resolver and touches no
            // views.
            return loadContactsJson(params);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            onContactsLoaded(result);
        }
    }

    /**
     * From Android 6.0 on, the sync starts at once if READ_CONTACTS is already held. Otherwise an
     * explanation dialog leads to the system request, and no sync starts from here. Below 6.0,
     * permissions are granted at install time, so the sync runs directly.
     */
    public void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadContactPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
            if (hasReadContactPermission == PackageManager.PERMISSION_GRANTED) {
                AppLog.log(getActivity(), "Permission already granted \ud83d\ude0a");
                syncPhoneContacts();
            } else {
                showPermissionDialog("Please allow to access your phone contacts. This will help us find your friends on " + brandConfig.getBrandName(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_REQUEST);
                    }
                });
            }
        } else {
            syncPhoneContacts();
        }
    }

    /**
     * Same pattern for reading storage before opening the picker. It does nothing below Android
     * 6.0, where onClick opens the picker directly instead.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadStoragePermission == PackageManager.PERMISSION_GRANTED) {
                AppLog.log(getActivity(), "Permission already granted \ud83d\ude0a");
                openImagePicker();
            } else {
                showPermissionDialog("Please allow to access media files", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_REQUEST);
                    }
                });
            }
        }
    }

    public void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Opens a chooser for any image type. The result comes back to onActivityResult under
        // PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Upload Image"), PICK_IMAGE_REQUEST);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous path and preview in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST) {
                uploadFilePath = getPathFromUri(data.getData());
                previewSelectedImage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_edit_profile_user_image:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } else {
                    openImagePicker();
                }
                break;
            case R.id.txt_edit_profile_skip_button:
                // Skip is disarmed at once so a second tap can't start the finish flow twice. It
                // takes the same branches as a successful save, but never sends the local
                // broadcast.
                skipButton.setOnClickListener(null);
                if (userRegion != null) {
                    if (syncContactsCheck.isChecked()) {
                        requestContactsPermission();
                    }else {
                        if (context instanceof BralaliaLoginActivity) {
                            ((BralaliaLoginActivity) context).completeLogin("login_type_phone_number");
                        } else {
                            closeFragment();
                        }
                    }

                }else{
                    if (context instanceof BralaliaLoginActivity) {
                        ((BralaliaLoginActivity) context).completeLogin("login_type_email");
                    } else {
                        closeFragment();
                    }
                }
                break;
            case R.id.txt_edit_profile_continue_button:
                if (validateInputs()) {
                    // Continue is disarmed until the save reports back. onApiError under 85
                    // re-arms it.
                    continueButton.setOnClickListener(null);
                    submitProfile();
                }
                break;
            default:
                AppLog.log(context, "On click for this view not defined");
                break;

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: views must be bound before listeners are set and before the fetch,
        // whose callbacks use those views.
        rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        bindViews();
        setListeners();
        fetchUserProfile();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
