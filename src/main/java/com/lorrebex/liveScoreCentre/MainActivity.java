/*
 * Splash entry activity: shows the splash layout, starts Crashlytics, and opens the WebWrapper
 * activity whenever the base class calls goToWeb.
 */
package com.lorrebex.liveScoreCentre;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

public class MainActivity extends com.lorrebex.appwrapperbase.MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The splash layout is set before the base onCreate runs, so it is already in place during
		// that setup.
		setContentView(R.layout.splash);
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
	}

	@Override
	public void goToWeb(){
		super.goToWeb();
		startActivity(new Intent(MainActivity.this,WebWrapper.class));
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

}
