/*
 * Runs the login screen and serves the profile fragment shown during sign-up. onCreate reads the
 * "first_login_fragment" extra to pick the first step: the common login fragment, the e-mail OTP
 * fragment, or, for any other value or none, Facebook login at once. completeLogin is called on
 * Facebook success and when contacts permission is refused; it marks the session logged in, sends
 * the push token and closes the screen. The profile fragment kept in regionFragment gets the
 * results of the storage and contacts permission requests and of the gallery pick. In
 * onActivityResult the Facebook helper sees each OK result first, and only results it declines are
 * checked against the image request code.
 */
package com.bralalia.android.mobile.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.callback.LoginView;
import com.bralalia.android.mobile.upload.CommonLoginFragment;
import com.bralalia.android.mobile.upload.EditProfileFragment;
import com.bralalia.android.mobile.upload.EmailOtpFragment;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppLog;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.FacebookLoginHelper;
import com.bralalia.android.mobile.util.FeatureAvailability;
import com.bralalia.android.mobile.util.FilePathUtils;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

/**
 * Login screen hosting the Facebook, common and e-mail OTP login flows.
 */
public class BralaliaLoginActivity extends Activity implements LoginView
{
	/**
	 * Shared API client set in onCreate, used for the registration event and the token call in
	 * completeLogin.
	 */
	public ApiCentralTT apiCentral;
	public FeatureAvailability featureAccess;
	/**
	 * Set in initHelpers; completeLogin and the Facebook success path write the logged-in flags
	 * here, so it must exist before either runs.
	 */
	public UserPreferences sessionManager;
	public String selectedImagePath;
	/**
	 * The two permission codes pick the case in onRequestPermissionsResult, and
	 * imagePickRequestCode picks the image branch in onActivityResult.
	 */
	final int storagePermissionRequestCode = 122;
	final int contactsPermissionRequestCode = 123;
	final int imagePickRequestCode = 202;
	/**
	 * Null until showRegionFragment runs; while it is null, contact syncs and picked images have
	 * nowhere to go and are dropped.
	 */
	EditProfileFragment regionFragment;
	/**
	 * This activity itself, set first in onCreate; dialogs, toasts and helpers all use it.
	 */
	Context context;
	ImageView backgroundView;
	UserSession userSession;
	// Facebook
	private FacebookLoginHelper facebookLoginHelper;

	/**
	 * Only OK runs the listener; Cancel just closes the dialog, so the permission is never
	 * requested and nothing more happens.
	 */
	private void showConfirmDialog(String alertText, DialogInterface.OnClickListener onOKClickListener)
	{
		new AlertDialog.Builder(context).setMessage(alertText)
				.setPositiveButton("OK", onOKClickListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	/**
	 * Turns the picker's content URI into a file path; onActivityResult stores the result and
	 * passes it to the profile fragment.
	 */
	public String resolveImagePath(Uri imageUri)
	{
		return FilePathUtils.getPath(context, imageUri);
	}

	/**
	 * Must run after setContentView, because it looks up the background view in the inflated
	 * layout.
	 */
	void initHelpers()
	{
		featureAccess = new FeatureAvailability(context);
		sessionManager = UserPreferences.getInstance(context);
		backgroundView = (ImageView) findViewById(R.id.main_bg);
	}

	/**
	 * Replaces whatever is in the fragment holder with a new profile fragment that receives the
	 * region in its arguments. The step goes on the back stack, so with two entries stacked, Back
	 * pops to the previous step instead of closing the screen.
	 */
	public void showRegionFragment(String regionName)
	{
		regionFragment = new EditProfileFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userRegion", regionName);
		regionFragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.animator.fade_in_lounge, R.animator.fade_out);
		transaction.replace(R.id.lyt_login_fragment_holder, regionFragment);
		transaction.addToBackStack("edit_profile_fragment");
		transaction.commit();
	}

	@Override
	public void onRegionSelected(String region)
	{
	}

	void prepareFragments()
	{
	}

	/**
	 * Adds rather than replaces, and stacks the step; as the only entry, a Back press closes the
	 * activity instead of popping it.
	 */
	void showCommonLoginFragment()
	{
		CommonLoginFragment commonLoginFragment = new CommonLoginFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.animator.fade_in_lounge, R.animator.fade_out);
		transaction.add(R.id.lyt_login_fragment_holder, commonLoginFragment);
		transaction.addToBackStack("common_login_fragment");
		transaction.commit();
	}

	@Override
	public void onRegistrationStarted(String regionName)
	{
	}


	/**
	 * Not added to the back stack, so Back cannot pop this step on its own.
	 */
	public void showEmailOtpFragment(String regionName)
	{
		EmailOtpFragment emailOtpFragment = new EmailOtpFragment();
		// With a region the code goes to a phone number (phone login), else to an e-mail.
		Bundle bundle = new Bundle();
		bundle.putString("userRegion", regionName);
		emailOtpFragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.animator.fade_in_lounge, R.animator.fade_out);
		transaction.replace(R.id.lyt_login_fragment_holder, emailOtpFragment);
		transaction.commit();
	}

	/**
	 * Shows a fixed toast instead of the given message, after dismissing any progress dialog, then
	 * closes the screen, so a retry means opening login again.
	 */
	@Override
	public void onLoginFailed(String message)
	{
		AppUtils.dismissProgressDialog();
		Toast.makeText(context, "Oh snap! Something went wrong, please try login again. \uD83D\uDE14", Toast.LENGTH_LONG)
				.show();
		finish();
	}

	/**
	 * A new helper is made on each call, with this activity as both host and callback. It is kept
	 * in a field so onActivityResult can pass it results and onBackPressed and onDestroy can
	 * detach it.
	 */
	public void startFacebookLogin()
	{
		facebookLoginHelper = new FacebookLoginHelper(this, this, null);
		facebookLoginHelper.start();
	}

	/**
	 * Logs a registration event keyed by the Facebook user id from the session, records the
	 * Facebook login in preferences, and then finishes through completeLogin with the Facebook
	 * login type.
	 */
	@Override
	public void onFacebookLoginSuccess(String userName)
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("fb_user_id", userSession.getFacebookUserId());
		apiCentral.logEvent("FACEBOOK_REGISTRATION", hashMap);

		sessionManager.setFacebookLoggedIn(true);
		AppUtils.dismissProgressDialog();
		completeLogin("login_type_fb");
	}

	/**
	 * Runtime permission request for reading external storage
	 */
	public void checkStoragePermission()
	{
		// Below Marshmallow the permission comes with the install, so the picker opens at once. If
		// the permission is already granted, it opens right away too; otherwise the outcome
		// arrives in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Marshmallow+
			if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
					android.Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED)
			{
				// Explain why the permission is needed before requesting it.
				showConfirmDialog("Please allow to access media files", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// The answer arrives under storagePermissionRequestCode, and the picker
						// opens only if the first result is granted.
						android.support.v4.app.ActivityCompat.requestPermissions(BralaliaLoginActivity.this,
								new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
								storagePermissionRequestCode);
					}
				});
			}else{
                 /*
                  *  go for image only if all the required permissions are granted
                 **/
				AppLog.log(context, "Permission already granted \uD83D\uDE0A");
				openImagePicker();
			}
		} else {
			openImagePicker();
		}
	}

	/**
	 * Marks the app logged in and asks the lounge to refresh, records the login type, registers
	 * the push token and shows a success toast. LandingActivity is started before finishing only
	 * when login is mandatory; otherwise finishing alone closes the screen.
	 */
	public void completeLogin(String loginType)
	{
		sessionManager.setAppLoggedIn(true);
		sessionManager.setRefreshLounge(true);
		userSession.setLoginType(loginType);
		HashMap<String, String> params = new HashMap<>();
		// register Google ID
		params.put("gcm_regid", FirebaseInstanceId.getInstance().getToken());
		apiCentral.callApi(6, params, null, "");
		Toast.makeText(context, "Login successful. \uD83D\uDE0A", Toast.LENGTH_LONG).show();

		if (sessionManager.isLoginMandatory())
			startActivity(new Intent(BralaliaLoginActivity.this, LandingActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

	/**
	 * Runtime permission request for contacts
	 */
	public void checkContactsPermission()
	{
		// Same shape as checkStoragePermission, but a grant leads to a contact sync in the profile
		// fragment, which is skipped if that fragment was never shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Marshmallow+
			if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
					android.Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED)
			{
				// Explain why the permission is needed before requesting it.
				showConfirmDialog(
						"Please allow to access your phone contacts. This will help us find your friends on " + userSession.getBrandName(),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// A refusal of this request completes login with the phone-number
								// type in onRequestPermissionsResult.
								android.support.v4.app.ActivityCompat.requestPermissions(BralaliaLoginActivity.this,
										new String[]{android.Manifest.permission.READ_CONTACTS},
										contactsPermissionRequestCode);
							}
						});
			}
			else
			{
				AppLog.log(context, "Permission already granted \uD83D\uDE0A");
				if (regionFragment != null)
					regionFragment.syncPhoneContacts();
			}
		}
		else
		{
			if (regionFragment != null)
				regionFragment.syncPhoneContacts();
		}
	}


	/**
	 * method to launch image picker from gallery
	 */
	public void openImagePicker()
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Wrapped in a chooser so the user can pick which app supplies the image; the chosen item
		// comes back to onActivityResult under imagePickRequestCode.
		startActivityForResult(Intent.createChooser(intent, "Upload Image"), imagePickRequestCode);
	}

	/**
	 * On RESULT_CANCELED, any request except the image pick counts as an abandoned login and
	 * closes the screen, while a cancelled pick leaves the screen as it was. Other result codes
	 * are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK)
		{
			// login with Facebook
			if (facebookLoginHelper != null && facebookLoginHelper.handleActivityResult(requestCode, resultCode, intent))
			{
				// The helper took the result, so a progress dialog waits for its success or
				// failure callback, and each of those dismisses it.
				AppUtils.showProgressDialog(context, "");
			}
			else if (requestCode == imagePickRequestCode)
			{
				Uri selectedImageUri = intent.getData();
				selectedImagePath = resolveImagePath(selectedImageUri);
				if (regionFragment != null)
				{
					regionFragment.uploadFilePath = selectedImagePath;
					regionFragment.previewSelectedImage();
				}
			}
		}
		else if (resultCode == RESULT_CANCELED)
		{
			if (requestCode != imagePickRequestCode)
			{
				Toast.makeText(context, "You cancelled the login process. \uD83D\uDE14", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Clears the Facebook helper's callback and any progress dialog first. For example, after
	 * common login (one entry) Back closes login, while after common login plus the profile step
	 * (two entries) it pops back to common login.
	 */
	@Override
	public void onBackPressed()
	{
		if (facebookLoginHelper != null)
			facebookLoginHelper.setCallback(null);
		AppUtils.dismissProgressDialog();
		if (getFragmentManager().getBackStackEntryCount() <= 1)
			finish();
		else
			super.onBackPressed();
	}

	/**
	 * Orientation is portrait when the session reports the mobile device type, landscape
	 * otherwise. The title and fullscreen window features must be set before setContentView, and
	 * initHelpers must run after it but before any login path that writes to sessionManager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		apiCentral = ApiCentralTT.getInstance(context);
		userSession = UserSession.getInstance(context);

		if (userSession.getDeviceType().equals("Android/Mobile"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


		// flags
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);

		setContentView(R.layout.activity_bralalia_home);
		initHelpers();
		prepareFragments();

		// Reads the extras bundle directly, so callers launch this screen with extras; a bundle
		// without first_login_fragment, or with an unknown value, falls to Facebook login.
		if (getIntent().getExtras().getString("first_login_fragment") != null)
		{
			if (getIntent().getExtras()
					.getString("first_login_fragment")
					.equals("common_login_fragment"))
				showCommonLoginFragment();
			else if (getIntent().getExtras()
					.getString("first_login_fragment")
					.equals("login_email_otp_fragment"))
				showEmailOtpFragment(null);
			else
			{
				// straight facebook login
				startFacebookLogin();
			}
		}
		else
		{
			// straight facebook login
			startFacebookLogin();
		}

		// Opens the terms and conditions link from resources in the in-app web view.
		findViewById(R.id.terms_conditions).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, TeleTangoWebViewActivity.class);
				intent.putExtra("url", getResources().getString(R.string.terms_n_conditions_link));
				startActivity(intent);
			}
		});
	}

	/**
	 * The helper exists only if Facebook login was started; its callback is cleared before it is
	 * released.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (facebookLoginHelper != null)
		{
			facebookLoginHelper.setCallback(null);
			facebookLoginHelper.release();
		}
	}

	/**
	 * Reports the pause to the application object; onResume makes the matching call.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		((TeleTangoApplication) getApplication()).onActivityPaused(this);
	}

	/**
	 * Each handled case returns, so only unknown codes reach the superclass. An empty grantResults
	 * counts as a refusal, and only the first entry is checked, since each request asks for a
	 * single permission.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults)
	{
		switch (requestCode)
		{
			case contactsPermissionRequestCode:
			{
				//If the grantResults is empty, then the operation was interrupted
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					if (regionFragment != null)
						regionFragment.syncPhoneContacts();
				}
				else
				{
					//permission denied
					Toast.makeText(context, "Permission to access contacts denied \uD83D\uDE14", Toast.LENGTH_SHORT).show();
					// Login goes on without the phone book.
					if (regionFragment != null)
						completeLogin("login_type_phone_number");
				}
				return;
			}
			case storagePermissionRequestCode:
			{
				//If the grantResults is empty, then the operation was interrupted
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					openImagePicker();
				}
				else
				{
					//permission denied
					Toast.makeText(context, "Permission to access external storage denied \uD83D\uDE14", Toast.LENGTH_SHORT).show();
				}
				return;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((TeleTangoApplication) getApplication()).onActivityResumed(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		com.b.a.a_2.a(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		com.b.a.a_2.b(this);
	}
}
