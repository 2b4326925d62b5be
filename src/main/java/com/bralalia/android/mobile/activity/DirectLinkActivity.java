/*
 * Routes an incoming deep link to a screen and always finishes itself. A link with a pid stores
 * that id, then opens ProgramActivity when the network is up, or LandingActivity with an internet
 * alert when it is down; a launch without a link, or a link without a pid, goes to
 * LandingActivity.
 */
package com.bralalia.android.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bralalia.android.mobile.util.AppUtils;

public class DirectLinkActivity extends BaseActivity {

	private static String TAG = "DirectLinkActivity";
	private Context context;

	/**
	 * Only the pid query parameter is read; without it, the link forwards to landing as a launch
	 * without data does.
	 */
	public void handleDeepLink(Uri uri) {
		Log.d("my url", uri.toString());
		String pid = uri.getQueryParameter("pid");
		if (pid != null) {
			openProgramOrLanding(pid, "DeepLinking");
		} else {
			startActivity(new Intent(DirectLinkActivity.this, LandingActivity.class));
			finish();
		}
	}

	/**
	 * Stores the program id before the network check, so it is kept even when landing opens
	 * instead. The rule id is sent as both the rule_ids and type extras, for example "DeepLinking"
	 * for both.
	 */
	public void openProgramOrLanding(String programId, String ruleId) {
		AppPreferences.setProgramId(programId);
		if (!AppUtils.isNetworkUnavailable(context)) {
			Intent programActivity = new Intent(context, ProgramActivity.class);
			programActivity.putExtra("rule_ids", ruleId);
			programActivity.putExtra("type", ruleId);
			context.startActivity(programActivity);
			DirectLinkActivity.this.finish();
		} else {
			startActivity(new Intent(DirectLinkActivity.this,
					LandingActivity.class));
			DirectLinkActivity.this.finish();
			AppUtils.showInternetAlert(context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Uri uri = getIntent().getData();
		if (uri == null) {
			startActivity(new Intent(DirectLinkActivity.this,
					LandingActivity.class));
			finish();
		} else
			handleDeepLink(uri);

	}
}
