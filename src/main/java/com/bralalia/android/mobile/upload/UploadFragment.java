/*
 * Runs a form that uploads one picked file to a chosen channel, with a title, phone, email and
 * synopsis, and also lets the user edit and save their own profile details. onCreateView inflates
 * the layout, then onActivityCreated runs initViews, setListeners, a profile fetch and
 * loadChannels, in that order. Pick buttons ask LandingActivity for storage access with a filter
 * string; openMediaPicker turns that string into a chooser and request code, and onActivityResult
 * stores the returned path. Posting runs validateForm, may ask about unsaved profile edits, then
 * hands a map to UploadFileService and leaves. The activity's profileResponse, loungeResponse,
 * AppPreferences, ApiClient and slidingPanel are shared state read and written here.
 */
package com.bralalia.android.mobile.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.callback.ActivityCallback;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.services.UploadFileService;
import com.bralalia.android.mobile.util.AppLog;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.FilePathUtils;
import com.bralalia.android.mobile.util.RecyclerTouchListener;
import com.bralalia.android.mobile.util.RoundedTransformation;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadFragment extends Fragment implements View.OnClickListener, ActivityCallback {

	/**
	 * The hosting activity, cast to LandingActivity everywhere; set in initViews, so it is null
	 * before onActivityCreated.
	 */
	Context context;
	LayoutInflater inflater;
	Button postButton;
	ImageView expandButton, profileImageView, filePreview;
	RelativeLayout personalInfoWrapper, titleBarWrapper;
	LinearLayout addImageLayout, addVideoLayout, addFileLayout;
	EditText titleField, summaryField, firstNameField, lastNameField, phoneField, emailField;
	/**
	 * Paths come from FilePathUtils and stay null until a pick resolves; selectedChannelId is the
	 * row highlighted in the list and is sent as channel_id.
	 */
	String profileImagePath, filePath, selectedChannelId;
	TextView addSummaryButton, errorText, changeProfileLabel, saveProfileButton;
	RecyclerView channelList;
	/**
	 * Flattened list of uploadable channels; its positions are the positions the touch listener
	 * receives.
	 */
	ArrayList<Channel> channels;
	com.bralalia.android.mobile.adapter.ChannelAdapter channelAdapter;
	/**
	 * onActivityResult only tells REQUEST_PROFILE_IMAGE apart; the other three codes all fill
	 * filePath.
	 */
	final int REQUEST_PROFILE_IMAGE = 201, REQUEST_VIDEO = 202,
			REQUEST_IMAGE = 203, REQUEST_FILE = 204;
	Picasso picasso;
	View rootView;
	/**
	 * Set by a profile image pick or a personal info edit while that section is visible; cleared
	 * only by a successful updateProfile.
	 */
	boolean hasUnsavedChanges;


	public UploadFragment() {
	}

	/**
	 * Resets the picked paths and the unsaved flag, hands this fragment to the activity as its
	 * ActivityCallback, and looks up every view, so it must run before setListeners.
	 */
	void initViews(){
		context  = getActivity();
		picasso = Picasso.with(context);
		profileImagePath = null;
		filePath = null;
		hasUnsavedChanges = false;
		((LandingActivity)context).setLandingListener(this);

		titleBarWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_add_classified_title_bar_wrapper);
		postButton = (Button) rootView.findViewById(R.id.btn_classified_post_button);
		titleField = (EditText) rootView.findViewById(R.id.edt_add_classified_title);
		addSummaryButton = (TextView) rootView.findViewById(R.id.txt_add_classified_add_summary_button);
		summaryField = (EditText) rootView.findViewById(R.id.edt_add_classified_summary);

		expandButton = (ImageView) rootView.findViewById(R.id.img_upload_talent_personal_info_expand_button);
		personalInfoWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_upload_talent_personal_info_wrapper);

		profileImageView = (ImageView) rootView.findViewById(R.id.img_upload_talent_profile_image);
		changeProfileLabel = (TextView) rootView.findViewById(R.id.txt_upload_talent_change_profile_label);
		saveProfileButton = (TextView) rootView.findViewById(R.id.txt_upload_talent_save_profile);
		firstNameField = (EditText) rootView.findViewById(R.id.edt_upload_talent_person_first_name);
		lastNameField = (EditText) rootView.findViewById(R.id.edt_upload_talent_person_last_name);
		phoneField = (EditText) rootView.findViewById(R.id.edt_upload_talent_number);
		emailField = (EditText) rootView.findViewById(R.id.edt_upload_talent_email);

		addImageLayout = (LinearLayout) rootView.findViewById(R.id.lyt_add_classified_add_image);
		addVideoLayout = (LinearLayout) rootView.findViewById(R.id.lyt_add_classified_add_video);
		addFileLayout = (LinearLayout) rootView.findViewById(R.id.lyt_add_classified_add_file);

		errorText = (TextView) rootView.findViewById(R.id.txt_add_classified_error_text);
		filePreview = (ImageView) rootView.findViewById(R.id.img_add_classified_file_preview);

		channelList = (RecyclerView) rootView.findViewById(R.id.rcl_add_classified_channels);

		// The stored header color has no leading '#', so one is added: "1A2B3C" becomes "#1A2B3C";
		// Color.parseColor throws IllegalArgumentException on a malformed value.
		titleBarWrapper.setBackgroundColor(Color.parseColor("#" + ((LandingActivity)context).AppPreferences.getActivityHeaderColor()));

		channelList.setLayoutManager(new LinearLayoutManager(context));
		channelList.setItemAnimator(new DefaultItemAnimator());
		// Starts empty; loadChannels fills it after this method returns.
		channels = new ArrayList<>();
	}

	@Override
	public void onDataLoaded(int actionCode) {
		switch (actionCode) {
			// Code 86 is the same code onActivityCreated passes to callApi for the profile fetch;
			// each field is filled only when the response holds a value.
			case 86:
				if(((LandingActivity) context).profileResponse.getProfile_pic_url() != null && !((LandingActivity) context).profileResponse.getProfile_pic_url().isEmpty())
					Picasso.with(context).load(((LandingActivity)context).profileResponse.getProfile_pic_url())
							.fit()
							.centerCrop()
							.transform(new RoundedTransformation(300, 0))
							.into(profileImageView);

				if(((LandingActivity) context).profileResponse.getFirst_name() != null)
					firstNameField.setText(((LandingActivity) context).profileResponse.getFirst_name());

				if(((LandingActivity) context).profileResponse.getLast_name() != null)
					lastNameField.setText(((LandingActivity) context).profileResponse.getLast_name());

				if(((LandingActivity) context).profileResponse.getEmail() != null)
					emailField.setText(((LandingActivity) context).profileResponse.getEmail());

				// A non-blank stored phone is locked, so the phone sent with an upload is the
				// profile one; a blank phone stays editable.
				if(((LandingActivity) context).profileResponse.getPhone() != null && !((LandingActivity) context).profileResponse.getPhone().trim().isEmpty()) {
					phoneField.setText(((LandingActivity) context).profileResponse.getPhone());
					phoneField.setEnabled(false);
				}
				break;

			default:
				break;
		}
	}

	void showFilePreview(File file){
		if(AppUtils.isMediaFile(file.getName())){
			filePreview.setVisibility(View.VISIBLE);
			if(AppUtils.isImageFile(file.getName())){
				picasso.load("file://" + file.getAbsolutePath()).into(filePreview);
			} else if(AppUtils.isVideoFile(file.getName())){
				filePreview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND));
			} else {
				picasso.load(AppUtils.getFileIcon(0)).into(filePreview);
			}
			errorText.setVisibility(View.GONE);
		} else {
			errorText.setVisibility(View.VISIBLE);
			errorText.setText("Allowed format are .mp4, .3gp, .jpeg, .jpg, .png, .docx, .pptx, .xlsx, .pdf");
		}
	}

	@Override
	public void openMediaPicker(String filterBy) {
		Intent intent = new Intent();
		// "profile_image/*" only tells the profile pick apart; the picker needs a real MIME type.
		intent.setType(filterBy.equals("profile_image/*") ? "image/*" : filterBy);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		if (filterBy.equals("*/*"))
			startActivityForResult(Intent.createChooser(intent, "Upload Video"), REQUEST_FILE);
		else if(filterBy.equals("video/*"))
			startActivityForResult(Intent.createChooser(intent, "Upload Video"), REQUEST_VIDEO);
		else if(filterBy.equals("image/*"))
			startActivityForResult(Intent.createChooser(intent, "Upload Image"), REQUEST_IMAGE);
		else if(filterBy.equals("profile_image/*"))
			startActivityForResult(Intent.createChooser(intent, "Upload Image"), REQUEST_PROFILE_IMAGE);
		else
			Toast.makeText(context, "Please send proper file type", Toast.LENGTH_SHORT).show();
	}

	/**
	 * One textWatcher instance serves all four personal info fields.
	 */
	void setListeners(){
		postButton.setOnClickListener(this);
		addSummaryButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		profileImageView.setOnClickListener(this);
		changeProfileLabel.setOnClickListener(this);
		saveProfileButton.setOnClickListener(this);
		firstNameField.addTextChangedListener(textWatcher);
		lastNameField.addTextChangedListener(textWatcher);
		phoneField.addTextChangedListener(textWatcher);
		emailField.addTextChangedListener(textWatcher);		
		addImageLayout.setOnClickListener(this);
		addVideoLayout.setOnClickListener(this);
		addFileLayout.setOnClickListener(this);
		// The tapped position indexes channels; the tap stores that id and pushes the new
		// selection to the adapter.
		channelList.addOnItemTouchListener(new RecyclerTouchListener(context, channelList, (view, position) -> {
			selectedChannelId = channels.get(position).getId();
			setupChannelList();
		}));
	}

	/**
	 * Flattens up to three levels, keeping each channel whose user_uploadable is "1", with a
	 * parent placed before its descendants. A non-uploadable parent's children are still checked:
	 * parent A ("0") with child B ("1") and grandchild C ("1") gives [B, C]. With no lounge data
	 * it asks the activity to restore it and calls itself again; with no top-level channels it
	 * leaves the form.
	 */
	void loadChannels(){
		if(context != null && ((LandingActivity)context).loungeResponse != null){
			if(((LandingActivity) context).loungeResponse.getChannels() != null && !((LandingActivity)context).loungeResponse.getChannels().isEmpty()){
				for(Channel channel : ((LandingActivity)context).loungeResponse.getChannels()){
					if(channel.getUser_uploadable() != null && channel.getUser_uploadable().equals("1")){
						channels.add(channel);
					}
					if(channel.getSubChannels() != null && !channel.getSubChannels().isEmpty()){
						for(Channel child : channel.getSubChannels()){
							if(child.getUser_uploadable() != null && child.getUser_uploadable().equals("1")){
								channels.add(child);
							}
							if(child.getSubChannels() != null && !child.getSubChannels().isEmpty()){
								for(Channel grandChild : child.getSubChannels()){
									if(grandChild.getUser_uploadable() != null && grandChild.getUser_uploadable().equals("1")){
										channels.add(grandChild);
									}
								}
							}
						}
					}
				}
				// Prefers the channel the lounge is filtered to, if it is in the uploadable list.
				for(int i = 0; i < channels.size(); i++){
					if(channels.get(i).getId().equals(((LandingActivity)context).AppPreferences.getLoungeFilterChannelId())){
						selectedChannelId = channels.get(i).getId();
						break;
					}
				}
				// If every channel was filtered out, the id stays null and uploadFile refuses to
				// post.
				if(selectedChannelId == null && !channels.isEmpty())
					selectedChannelId = channels.get(0).getId();
				setupChannelList();
			} else
				goBack();
		}
		else if(context != null){
			((LandingActivity) context).restoreLoungeData();
			loadChannels();
		}
	}

	/**
	 * Leaves the form as back does. A form opened from the landing grid is the panel's only
	 * screen, where back would offer to exit instead: it goes back to the grid.
	 */
	void goBack(){
		if(getFragmentManager().getBackStackEntryCount() > 1)
			((LandingActivity)context).onBackPressed();
		else
			((LandingActivity)context).slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

	/**
	 * The first call creates the adapter with the list and selection; later calls only pass the
	 * new selection to the existing adapter.
	 */
	void setupChannelList(){
		if(channelList.getAdapter() == null){
			channelAdapter = new com.bralalia.android.mobile.adapter.ChannelAdapter(channels, selectedChannelId);
			channelList.setAdapter(channelAdapter);
		} else{
			channelAdapter.setSelectedChannelId(selectedChannelId);
		}
	}

	/**
	 * The ActivityCallback methods below do nothing on this form.
	 */
	@Override
	public void onPanelExpanded() {}

	@Override
	public void toggleLeftDrawer() {}

	@Override
	public void toggleRightDrawer() {}
	
	/**
	 * Checks title, phone, email, synopsis and file in that order and stops at the first failure,
	 * so only that field shows an error. Phone fails when blank or when it holds a space after
	 * trimming: "98 765" fails, " 98765 " passes. Names are not checked. Returns true only when
	 * every step passes.
	 */
	boolean validateForm(){
		boolean isValidated = false;
		if(titleField.getText().toString().trim().isEmpty()) {
			titleField.setError("Please enter title");
			Toast.makeText(context, "Please enter title", Toast.LENGTH_SHORT).show();

		}else {
			titleField.setError(null);
			if (phoneField.getText().toString().trim().isEmpty()
					|| phoneField.getText().toString().trim().contains(" ")) {
				phoneField.setError("Please enter phone number");
				Toast.makeText(context, "Please enter phone number", Toast.LENGTH_SHORT).show();
			} else {
				phoneField.setError(null);

				if (!AppUtils.isValidEmail(emailField.getText().toString())) {
					emailField.setError("Please enter email");
					Toast.makeText(context, "Please enter email", Toast.LENGTH_SHORT).show();
				} else {
					emailField.setError(null);

					if (summaryField.getText().toString().trim().isEmpty()) {
						summaryField.setError("Please enter synopsis");
						Toast.makeText(context, "Please enter synopsis", Toast.LENGTH_SHORT).show();
					} else{
						summaryField.setError(null);

						// The file is checked again here because onActivityResult stores any
						// resolved path, even one showFilePreview rejected.
						if(filePath != null){
							if(AppUtils.isMediaFile(filePath)){
								errorText.setVisibility(View.GONE);
								isValidated = true;
							}
							else {
								errorText.setVisibility(View.VISIBLE);
								errorText.setText("Allowed format are .mp4, .3gp, .mp3, .jpeg, .jpg, .png");
							}
						}
						else {
							errorText.setVisibility(View.VISIBLE);
							errorText.setText("Please add a file to upload.");
						}
					}
				}
			}
		}
		return isValidated;
	}

	/**
	 * Sends firstname always, even empty; lastname and email only when non-blank; the image path
	 * only when one was picked. Success clears the unsaved flag, collapses the section and turns
	 * the save button green; failure turns it red and keeps the flag so the user can retry.
	 */
	void updateProfile(){
		HashMap<String, String> map = new HashMap<>();
		map.put("firstname", firstNameField.getText().toString().trim());
		if(!lastNameField.getText().toString().trim().isEmpty())
			map.put("lastname", lastNameField.getText().toString().trim());
		if(!emailField.getText().toString().trim().isEmpty()) {
			map.put("email", emailField.getText().toString().trim());
		}
		if(profileImagePath != null && !profileImagePath.isEmpty())
			map.put("fileToUpload", profileImagePath);
		AppUtils.showProgressDialog(context, "Updating profile.\nDon't press back or close the app.");
		((LandingActivity)context).ApiClient.callApi(85, map, new ApiResponseListener() {
			@Override
			public void onApiProgress(int refId, long current, long total) {
			}

			@Override
			public void onApiSuccess(int refId, Object response) {
				AppUtils.dismissProgressDialog();
				hasUnsavedChanges = false;
				personalInfoWrapper.setVisibility(View.GONE);
				saveProfileButton.setBackgroundResource(R.drawable.rounded_corners_green_background);
				expandButton.setImageResource(R.drawable.collapsed_list_icon_grey);
			}

			@Override
			public void onApiError(int refId, String error) {
				AppUtils.dismissProgressDialog();
				saveProfileButton.setBackgroundResource(R.drawable.rounded_corners_red_background);
				Toast.makeText(context, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
			}
		}, "API_EDIT_USER_PROFILE_TAG");
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap. Continue uploads without saving
	 * the profile; Save only updates the profile, so the user posts again afterwards, when the
	 * cleared flag skips this dialog.
	 */
	void showUnsavedChangesDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Unsaved changes!");
		alertDialog.setIcon(R.drawable.app_icon);
		alertDialog.setCancelable(false);
		alertDialog.setMessage("You have unsaved changes. Are you sure you want to continue?");
		alertDialog.setPositiveButton("Continue", (dialog, which) -> {
			dialog.cancel();
			uploadFile();
		});
		alertDialog.setNeutralButton("Save", (dialog, which) -> {
			dialog.cancel();
			updateProfile();
		});
		alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
		alertDialog.create().show();

	}

	/**
	 * The map travels to UploadFileService as a Serializable intent extra. The fragment then
	 * leaves at once without waiting for any outcome; without a selected channel it stays and
	 * shows a toast.
	 */
	void uploadFile(){
		HashMap map=new HashMap();
		if(filePath != null && !filePath.isEmpty())
			map.put("fileToUpload", filePath);
		map.put("program_name", titleField.getText().toString());
		if(selectedChannelId != null){
			map.put("channel_id", selectedChannelId);
			// Phone and email come from the personal info fields, so the upload carries what the
			// profile section shows.
			map.put("phoneNo", phoneField.getText().toString().trim());
			map.put("emailId", emailField.getText().toString().trim());
			map.put("synopsis", summaryField.getText().toString().trim());
			Intent intent=new Intent(context,UploadFileService.class);
			intent.putExtra("map", map);
			context.startService(intent);
			Toast.makeText(context, "Your uploaded content will be visible in app after verification.", Toast.LENGTH_LONG).show();
			goBack();
		}
		else
			Toast.makeText(context, "Please select your upload channel", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The profile fetch passes the activity itself as listener; loadChannels runs right after,
	 * without waiting for that response.
	 */
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		initViews();
		setListeners();

		AppUtils.showProgressDialog(context, "Fetching your info");
		((LandingActivity)context).ApiClient.callApi(86, null, (LandingActivity)context, "API_GET_USER_PROFILE_TAG");
		loadChannels();
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		if(resultCode==Activity.RESULT_OK){
			if(requestCode == REQUEST_PROFILE_IMAGE){
				// data is assumed non-null whenever resultCode is RESULT_OK.
				profileImagePath = FilePathUtils.getPath(context,data.getData());
				if(profileImagePath != null && !profileImagePath.isEmpty()) {
					picasso.load("file://" + profileImagePath)
							.fit()
							.centerCrop()
							.transform(new RoundedTransformation(300, 0))
							.into(profileImageView);
					hasUnsavedChanges = true;
				}
				else
					Toast.makeText(context, "Oops! couldn't get the file location",Toast.LENGTH_LONG).show();
			}
			else {
				// Any non-profile request code lands here; a failed lookup replaces the earlier
				// file, so validateForm then asks for a file again.
				filePath = FilePathUtils.getPath(context, data.getData());
				if(filePath != null && !filePath.isEmpty()) {
					showFilePreview(new File(filePath));
				}
				else
					Toast.makeText(context, "Oops! couldn't get the file location", Toast.LENGTH_LONG).show();

			}
		}
		else if(resultCode==Activity.RESULT_CANCELED)
			AppLog.log("USER CANCELLED");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_classified_post_button:
				// The soft keyboard is hidden from whichever view has focus before validating, so
				// the error toasts are not behind it.
				View viewFocused = getActivity().getCurrentFocus();
				if (viewFocused != null)
					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(viewFocused.getWindowToken(), 0);
				if(validateForm()){
					if(hasUnsavedChanges)
						showUnsavedChangesDialog();
					else
						uploadFile();
				}
				break;

			case R.id.img_upload_talent_personal_info_expand_button:
				// Toggles the personal info section; while it is visible, field edits count as
				// unsaved profile changes.
				if(personalInfoWrapper.getVisibility() == View.GONE){
					personalInfoWrapper.setVisibility(View.VISIBLE);
					expandButton.setImageResource(R.drawable.expanded_list_icon_grey);
				}else{
					personalInfoWrapper.setVisibility(View.GONE);
					expandButton.setImageResource(R.drawable.collapsed_list_icon_grey);
				}
				break;

			case R.id.img_upload_talent_profile_image:
			case R.id.txt_upload_talent_change_profile_label:
				((LandingActivity)context).requestStorageAccess("profile_image/*");
				break;

			case R.id.lyt_add_classified_add_image:
				((LandingActivity)context).requestStorageAccess("image/*");
				break;

			case R.id.lyt_add_classified_add_video:
				((LandingActivity)context).requestStorageAccess("video/*");
				break;

			case R.id.lyt_add_classified_add_file:
				((LandingActivity)context).requestStorageAccess("*/*");
				break;

			case R.id.txt_add_classified_add_summary_button:
				// Only reveals the synopsis field; nothing hides it again, and validateForm still
				// requires a synopsis.
				summaryField.setVisibility(View.VISIBLE);
				break;

			case R.id.txt_upload_talent_save_profile:
				// Saving is offered only when the flag is set, so an untouched profile is not
				// resent.
				if(hasUnsavedChanges)
					updateProfile();
				else
					Toast.makeText(context, "You have no unsaved changes", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
		}
	}

	// Marks the profile as changed when a personal info field is edited while expanded
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Edits count as unsaved only while the personal info section is visible. Text set
			// while it is collapsed, such as the profile fill in onDataLoaded, does not mark
			// changes.
			if(personalInfoWrapper.getVisibility() == View.VISIBLE){
				hasUnsavedChanges = true;
				saveProfileButton.setBackgroundResource(R.drawable.rounded_corners_red_background);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		this.inflater = inflater;
		// Inflated without attaching to the container; rootView is kept because initViews looks up
		// views on it later.
		rootView = inflater.inflate(R.layout.fragment_upload_talent, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		((LandingActivity)context).profileResponse = null;
		super.onDestroy();
	}
}
