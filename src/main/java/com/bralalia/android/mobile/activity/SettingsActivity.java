/*
 * Loads the preference screen from XML, sets orientation by device type as the other screens do,
 * and sets the build_date preference title to a fixed timestamp. That timestamp is formatted as
 * day, short month, two-digit year and 24-hour time, and onPause and onResume report to the
 * application object.
 */
package com.bralalia.android.mobile.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.util.ApiCentralTT;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends PreferenceActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(ApiCentralTT.getInstance(this).getDeviceType().equals("Android/Mobile"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		addPreferencesFromResource(R.xml.preferences);
		// The timestamp is a fixed literal, so the shown value is the same on every run; the month
		// name follows the default locale.
		String formattedDate = new SimpleDateFormat("dd MMM yy HH:mm").format(new Date(1523363882838L));

		Preference myPref = findPreference("build_date");
		// Rewrites the title only when it differs from the formatted value.
		if(!myPref.getTitle().equals(formattedDate))
			myPref.setTitle(formattedDate);
	}
	@Override
	protected void onPause(){
		super.onPause();
		((TeleTangoApplication)getApplication()).onActivityPaused(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		((TeleTangoApplication)getApplication()).onActivityResumed(this);
	}
	
}
