/*
 * Stand-in for the Crashlytics crash-reporting service, which no registry serves.
 * It only lets the app start: nothing is collected or sent anywhere.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
