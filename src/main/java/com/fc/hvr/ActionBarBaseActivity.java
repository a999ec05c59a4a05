package com.fc.hvr;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

// Base of the app's screens: the settings, the layout's toolbar as action bar and the ad banner.
public class ActionBarBaseActivity extends Activity {

	protected PrefsStore prefs;
	protected ActionBar actionBar;
	protected AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new PrefsStore(this);
	}

	// The layout's Toolbar becomes the action bar.
	protected void initToolbar() {
		setActionBar(findViewById(R.id.toolbar));
		actionBar = getActionBar();
	}

	protected void loadAd() {
		adView = findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	@SuppressWarnings("deprecation")
	protected boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
