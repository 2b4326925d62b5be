/*
 * Shows a user's profile screen: a header with photo, name, location and cover image, plus a list
 * that switches between the user's posts and the posts they viewed. onCreateView finds the views,
 * then sends two API requests: code 88 for the user wall and code 90 for a page of posts. Both
 * answers return through onApiSuccess or onApiError, keyed by request code. A wall result fills
 * the header and the cover, and a posts result either builds the list or extends it page by page.
 * The shared fields intent, programsAdapter and userWallResponse connect the tab listeners, the
 * local update broadcast and the response handlers.
 */
package com.bralalia.android.mobile.upload;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.TalentProfileActivity;
import com.bralalia.android.mobile.adapter.ProgramFriendsAdapter;
import com.bralalia.android.mobile.adapter.TalentPostAdapter;
import com.bralalia.android.mobile.callback.ActionListener;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.FacebookFriend;
import com.bralalia.android.mobile.model.GamificationUserwallResponse;
import com.bralalia.android.mobile.model.MyPostResponse;
import com.bralalia.android.mobile.model.PanelProgramsFriends;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppLog;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.BroadcastConstants;
import com.bralalia.android.mobile.util.RoundedTransformation;
import com.bralalia.android.mobile.util.TalentProfileCustomButton;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.squareup.picasso.Picasso;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives every API result through the ApiResponseListener callbacks, so each new request code
 * needs a matching case in onApiSuccess or onApiError.
 */
public class TalentProfileFragment extends Fragment implements ApiResponseListener {
	private TalentProfileCustomButton myPostsButton, viewedPostsButton;
	private View rootView, tabSeparator;

	/**
	 * A null adapter means the next posts result builds a fresh list. Otherwise the result is
	 * appended, and the adapter's lastLoadedPage field holds the paging position.
	 */
	private TalentPostAdapter programsAdapter;
	private ProgramFriendsAdapter footprintAdapter;
	/**
	 * Set only when request 88 succeeds and null before that; showFootprint checks for null before
	 * reading it.
	 */
	GamificationUserwallResponse userWallResponse;
	ImageView coverImage, userImage, editImage;
	TextView nameText, locationText;
	RecyclerView programsRecycler;
	Context context;
	/**
	 * Overwritten by every loadUserWall and loadMyPosts call. friendName is replaced again by the
	 * wall's own name when request 88 succeeds.
	 */
	String friendUserId;
	String friendName;
	Intent intent;
	private UserPreferences sessionManager;
	private UserSession preferences;
	ArrayList<FacebookFriend> friendsConnectList;

	/**
	 * Acts only when this tab is not already selected, so repeated taps send no duplicate request.
	 */
	private View.OnClickListener myPostsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!myPostsButton.isSelected()) {
				updateTabs(true, false, R.drawable.ic_mypost_selected_arrow,
						R.drawable.ic_post_i_viewed_un_selected);
				// While the viewed tab is showing, the recycler holds the footprint adapter, so an
				// old programsAdapter would take the page-0 result without being displayed;
				// clearing it makes showPrograms attach a new one.
				programsAdapter = null;
				loadMyPosts(intent.getStringExtra("friend_user_name"),
						intent.getStringExtra("friend_app_user_id"), "0", "10");
			}
		}
	};

	/**
	 * Sends no request: the viewed-posts list comes from the footprint data already in
	 * userWallResponse.
	 */
	private View.OnClickListener viewedPostsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!viewedPostsButton.isSelected()) {
				updateTabs(false, true, R.drawable.ic_mypost_un_selected_arrow,
						R.drawable.ic_post_i_viewed_selected);
				showFootprint();
			}
		}
	};
	private ActionListener programsLoadMoreListener = new ActionListener() {
		@Override
		public void onCompleted() {
			// lastLoadedPage of -1 means the last request returned an empty page, so paging stops.
			// Otherwise the next page is lastLoadedPage + 1; with lastLoadedPage 2, page "3" is
			// requested, 10 per page.
			if (programsAdapter.lastLoadedPage != -1) {

				String pageNo = String
						.valueOf(programsAdapter.lastLoadedPage + 1);
				loadMyPosts(intent.getStringExtra("friend_user_name"),
						intent.getStringExtra("friend_app_user_id"), pageNo,
						"10");
			}
		}
	};
	private ApiCentralTT apiCentral;
	private Picasso imageLoader;
	/**
	 * Opens the editor only for non-Facebook logins. setupButtons attaches this listener to the
	 * photo only when the profile belongs to the signed-in user.
	 */
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!sessionManager.isFacebookLoggedIn()) {
				openEditProfileFragment();
			}
		}
	};

	/**
	 * Sets both buttons in one call so their states stay in step. Callers pass opposite flags,
	 * which leaves exactly one tab selected.
	 */
	private void updateTabs(boolean isMyPosts, boolean isPostViewed,
							final int drawableMyPosts, int drawablePostViewed) {
		myPostsButton.setSelectedWithBackground(isMyPosts, drawableMyPosts);
		viewedPostsButton.setSelectedWithBackground(isPostViewed,
				drawablePostViewed);

	}

	/**
	 * Needs initViews to have run first, because it reads rootView, intent, userImage, editImage,
	 * tabSeparator and sessionManager.
	 */
	private void setupButtons() {
		myPostsButton = (TalentProfileCustomButton) rootView
				.findViewById(R.id.cb_my_post);
		viewedPostsButton = (TalentProfileCustomButton) rootView
				.findViewById(R.id.cb_viewed_post);

		myPostsButton.setSelectedWithBackground(true,
				R.drawable.ic_mypost_selected_arrow);
		myPostsButton.setButtonText("MY POSTS");
		myPostsButton.setOnClickListener(myPostsClickListener);

		viewedPostsButton.setSelectedWithBackground(false,
				R.drawable.ic_post_i_viewed_un_selected);
		viewedPostsButton.setButtonText("POST I VIEWED");

		// Compares the signed-in user's id with the id of the profile being shown. If the extra is
		// missing, equalsIgnoreCase(null) returns false and the visitor layout is used.
		if (((TalentProfileActivity) getActivity()).preferences.getAppUserId().equalsIgnoreCase(
				intent.getStringExtra("friend_app_user_id"))) {

			viewedPostsButton.setVisibility(View.VISIBLE);
			userImage.setOnClickListener(editClickListener);

		} else {
			viewedPostsButton.setVisibility(View.GONE);
			userImage.setOnClickListener(null);
			editImage.setVisibility(View.GONE);
			tabSeparator.setVisibility(View.GONE);
		}

		// the edit profile button is hidden for Facebook logins
		if (sessionManager.isFacebookLoggedIn()) {
			editImage.setVisibility(View.GONE);
		}

		viewedPostsButton.setOnClickListener(viewedPostsClickListener);

	}

	/**
	 * Chooses the photo source in order: the wall's profile picture URL, then the Facebook Graph
	 * picture for its Facebook id, then a generated circular drawable. Null and empty strings both
	 * fall through to the next source.
	 */
	private void loadProfile() {

		if (userWallResponse.getProfile_pic_url() != null
				&& !userWallResponse.getProfile_pic_url().isEmpty()) {
			imageLoader
					.load(userWallResponse.getProfile_pic_url())
					.transform(new RoundedTransformation(500, 0))
					.placeholder(R.drawable.circular_background_grey)
					.error(R.drawable.circular_background_grey).fit().centerCrop()
					.config(Bitmap.Config.RGB_565).into(userImage);
		} else if (userWallResponse.getFb_user_id() != null&& !userWallResponse.getFb_user_id().isEmpty()) {
			imageLoader
					.load("https://graph.facebook.com/"+userWallResponse.getFb_user_id()+"/picture?type=large")
					.transform(new RoundedTransformation(370, 0))
					.placeholder(R.drawable.circular_background_grey)
					.error(R.drawable.circular_background_grey).fit().centerCrop()
					.config(Bitmap.Config.RGB_565).into(userImage);
		} else {
			imageLoader
					.load(AppUtils.getCircularBlurDrawable(0))
					.error(R.drawable.circular_background_grey).fit().centerCrop()
					.config(Bitmap.Config.RGB_565).into(userImage);
		}

		nameText.setText(friendName);
		// The location comes from the signed-in user's stored preferences in the host activity,
		// not from the wall response.
		locationText.setText(((TalentProfileActivity) context).preferences.getCity() + "-"
				+ ((TalentProfileActivity) context).preferences.getState());

		HashMap<String,String> params = new HashMap<String, String>();
		params.put("friend_app_user_id",friendUserId);
		// Sends request 89 for this profile. onApiSuccess has no case for 89, so its success only
		// dismisses the progress dialog.
		apiCentral.callApi(89, params,this, "API_GET_GLOBAL_LEADERBOARD_V2_TAG");

		friendsConnectList = userWallResponse.getFriendsConnectList();

	}

	/**
	 * Replaces the contents of profileContainer with an EditProfileFragment through the activity's
	 * framework FragmentManager. Adding it to the back stack lets Back return to this profile.
	 */
	private void openEditProfileFragment() {
		EditProfileFragment editFragment = new EditProfileFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userRegion", null);
		editFragment.setArguments(bundle);

		FragmentManager fragmentManager = getActivity().getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.profileContainer, editFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Must run after rootView is inflated, since every view lookup goes through it. It also caches
	 * the preference, API and image-loader singletons that later methods use.
	 */
	void initViews(){
		context = getActivity();
		intent = getActivity().getIntent();
		sessionManager = UserPreferences.getInstance(getActivity());
		preferences = UserSession.getInstance(getActivity());
		apiCentral = ApiCentralTT.getInstance(getActivity());
		imageLoader = Picasso.with(getActivity());
		coverImage = (ImageView) rootView
				.findViewById(R.id.img_profile_cover_image);
		userImage = (ImageView) rootView
				.findViewById(R.id.img_profile_user_image);
		editImage = (ImageView) rootView
				.findViewById(R.id.edit_image_con);
		nameText = (TextView) rootView
				.findViewById(R.id.txt_profile_user_name);
		programsRecycler = (RecyclerView) rootView
				.findViewById(R.id.rcl_profile_programs);
		locationText = (TextView) rootView
				.findViewById(R.id.txt_left_menu_current_location);
		tabSeparator = rootView
				.findViewById(R.id.vi_talent_profile_tab_seperator);
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				context, LinearLayoutManager.VERTICAL,
				false);
		// Marks the recycler's size as not depending on its item contents, so item changes need no
		// new layout pass for the recycler itself.
		programsRecycler.setHasFixedSize(true);
		programsRecycler.setLayoutManager(layoutManager);
		programsRecycler.setItemAnimator(itemAnimator);
	}
	ActionListener emptyLoadMoreListener = new ActionListener() {
		@Override
		public void onCompleted() {}
	};

	/**
	 * Registered for BroadcastConstants.broadcastAction and reloads page 0 of the posts and the
	 * user wall. When offline it shows the internet alert and sends nothing.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("onUpdate", "onReceive called");
			if (!AppUtils.isNetworkUnavailable(getActivity())) {
				// The receiver's own Intent parameter hides the field, so the fragment's intent is
				// reached through TalentProfileFragment.this. The adapter is dropped so page "0"
				// rebuilds the list instead of being appended to it.
				programsAdapter = null;
				loadMyPosts(TalentProfileFragment.this.intent.getStringExtra("friend_user_name"),
						TalentProfileFragment.this.intent.getStringExtra("friend_app_user_id"), "0", "10");
				loadUserWall(TalentProfileFragment.this.intent.getStringExtra("friend_user_name"),
						TalentProfileFragment.this.intent.getStringExtra("friend_app_user_id"));
			} else {
				AppUtils.showInternetAlert(getActivity());
			}
		}
	};
	@Override
	public void onApiProgress(int requestCode, long uploaded, long total) {

	}
@Override
	public void onApiSuccess(int requestCode, final Object response)	{
		// Runs before the switch, so every result closes the dialog, including codes with no case.
		// Both startup requests share one dialog, so the first answer closes it while the other
		// may still be pending.
		AppUtils.dismissProgressDialog();
		switch (requestCode) {
			case 88:

				userWallResponse = (GamificationUserwallResponse) response;
				friendName = userWallResponse.getName();
				loadProfile();
				loadCover();
				break;

			// Three outcomes. A non-empty page with an existing adapter is appended: with
			// lastLoadedPage 0 it becomes 1, and the next load-more asks for page "2". An empty
			// page with an existing adapter sets -1, which stops paging. With no adapter,
			// showPrograms builds the list.
			case 90:

				MyPostResponse myPostsResponse = (MyPostResponse) response;
				if (programsAdapter != null && myPostsResponse != null
						&& !myPostsResponse.getPosts().getPrograms().isEmpty()) {
					programsAdapter.appendPosts(myPostsResponse.getPosts()
							.getPrograms());
					programsAdapter.lastLoadedPage = programsAdapter.lastLoadedPage + 1;
				} else if (programsAdapter != null && myPostsResponse != null
						&& myPostsResponse.getPosts().getPrograms().isEmpty()) {
					programsAdapter.lastLoadedPage = -1;
				} else {
					showPrograms(myPostsResponse.getPosts().getPrograms());
				}
				break;

		}
	}

	/**
	 * Only a wall failure (88) has visible handling: the default background goes into the cover.
	 * Other failures only dismiss the dialog.
	 */
	@Override
	public void onApiError(int requestCode, String errorMsg) {
		AppUtils.dismissProgressDialog();
		switch (requestCode) {
			case 88:
				imageLoader.load(R.drawable.gamification_background).fit().centerCrop()
						.config(Bitmap.Config.RGB_565).into(coverImage);
				break;
		}

	}


	/**
	 * Stores the ids for later use by loadProfile and loadCover. It opens the dialog only if none
	 * is showing, then sends request 88. When offline it shows the alert and sends nothing.
	 */
	public void loadUserWall(String friendName, String friendUserId) {
		this.friendUserId = friendUserId;
		this.friendName = friendName;
		if (!AppUtils.isNetworkUnavailable(getActivity())) {
			if (!AppUtils.isProgressDialogShowing()) {
				AppUtils.showProgressDialog(context, "");

			}
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("friend_app_user_id",this.friendUserId);
			apiCentral.callApi(88, params, this, "API_USERWALL_V2_TAG");
		} else {
			AppUtils.showInternetAlert(getActivity());
		}
	}

	/**
	 * The page and limit are sent as strings. Callers here use "0" and "10" for a fresh list, and
	 * lastLoadedPage + 1 for the next page.
	 */
	public void loadMyPosts(String friendName, String friendUserId,
							String pageNo, String limitPerPage) {
		this.friendUserId = friendUserId;
		this.friendName = friendName;
		if (!AppUtils.isNetworkUnavailable(getActivity())) {
			if (!AppUtils.isProgressDialogShowing()) {
				AppUtils.showProgressDialog(context, "");

			}
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("friend_app_user_id",this.friendUserId);
			params.put("page",pageNo);
			params.put("limit",limitPerPage);
			apiCentral.callApi(90, params, this, "API_MYPOSTS_V2_TAG");
		} else {
			AppUtils.showInternetAlert(getActivity());
		}
	}

	/**
	 * A non-null list always replaces the adapter and reattaches the load-more listener. A null
	 * list hides the recycler only when no posts adapter exists yet, so an already shown list
	 * stays visible.
	 */
	void showPrograms(ArrayList<PanelProgramsFriends> panelProgramsFriendList) {
		if (panelProgramsFriendList != null) {
			programsRecycler.setVisibility(View.VISIBLE);
			programsAdapter = new TalentPostAdapter(
					programsRecycler, context, panelProgramsFriendList);
			programsRecycler.setAdapter(programsAdapter);
			programsAdapter.setLoadMoreListener(programsLoadMoreListener);
		} else {
			if (programsAdapter == null) {
				programsRecycler.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the footprint list only when the wall is loaded and its footprint programs list is
	 * non-null and non-empty; in every other case the recycler is hidden.
	 */
	void showFootprint() {
		if (userWallResponse != null && userWallResponse.getFriendsfootprint() != null && userWallResponse.getFriendsfootprint().getPrograms() != null && !userWallResponse.getFriendsfootprint().getPrograms().isEmpty()) {
			programsRecycler.setVisibility(View.VISIBLE);
			footprintAdapter = new ProgramFriendsAdapter(context,
					userWallResponse.getFriendsfootprint().getPrograms());
			programsRecycler.setAdapter(footprintAdapter);
		} else {
			programsRecycler.setVisibility(View.GONE);
		}
	}
	/**
	 * For Facebook logins, it asks the Graph API for the cover field of the friendUserId path and
	 * loads cover.source into the header. A missing key throws JSONException, which is caught and
	 * replaced by the default background. Other logins always get the default background.
	 */
	void loadCover() {
		if (sessionManager.isFacebookLoggedIn()) {
			AccessToken token = AccessToken.getCurrentAccessToken();
			Bundle parameters = new Bundle();
			parameters.putString("fields", "cover");

			GraphRequest graphRequest = GraphRequest.newGraphPathRequest(
					token, friendUserId, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							if (response.getError() == null) {
								try {
									if (response.getJSONObject() != null) {
										JSONObject cover = response.getJSONObject()
												.getJSONObject("cover");
										String coverUrl = cover.getString("source");
										imageLoader.load(coverUrl)
												.placeholder(R.drawable.gamification_background)
												.error(R.drawable.gamification_background)
												.fit().centerCrop()
												.config(Bitmap.Config.RGB_565)
												.into(coverImage);
									}
								} catch (Exception e) {
									imageLoader
											.load(R.drawable.gamification_background)
											.fit().centerCrop()
											.config(Bitmap.Config.RGB_565)
											.into(coverImage);
									e.printStackTrace();
								}
							} else {
								imageLoader.load(R.drawable.gamification_background)
										.fit().centerCrop().config(Bitmap.Config.RGB_565)
										.into(coverImage);
								AppLog.log("Facebook get cover error "
										+ response.getError().getErrorMessage());
							}

						}
					});
			graphRequest.setParameters(parameters);
			graphRequest.executeAsync();
		} else {
			imageLoader.load(R.drawable.gamification_background).fit().centerCrop()
					.config(Bitmap.Config.RGB_565).into(coverImage);
		}
	}


	/**
	 * Registers the update receiver when the fragment is attached; onDestroy unregisters it, so
	 * the two calls stay paired.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		super.onResume();
		IntentFilter updateFilter = new IntentFilter(
				BroadcastConstants.broadcastAction);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, updateFilter);
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	/**
	 * Order matters here. The layout is inflated and the views are found before any request goes
	 * out, because response handlers write into those views. setupButtons runs last and reads
	 * intent extras that are set by then.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_talent_profile, container,
				false);
		intent = getActivity().getIntent();
		initViews();

		if (!AppUtils.isNetworkUnavailable(getActivity())) {
			loadMyPosts(intent.getStringExtra("friend_user_name"),
					intent.getStringExtra("friend_app_user_id"), "0", "10");
			loadUserWall(intent.getStringExtra("friend_user_name"),
					intent.getStringExtra("friend_app_user_id"));
		} else {
			AppUtils.showInternetAlert(getActivity());
		}


		setupButtons();

		return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onAttach, so broadcasts stop reaching the receiver once
		// the fragment is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				updateReceiver);
	}
}
