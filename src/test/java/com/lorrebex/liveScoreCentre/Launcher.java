/*
 * Runs the app's launch path under Robolectric and prints what each screen ends up showing. It
 * builds the launcher activity from the package's launch intent and waits for it to start another
 * activity. It then builds WebWrapper from that same intent and waits for its WebView. Finally it
 * prints the internal URL list, the loaded URL and the user agent.
 */
package com.lorrebex.liveScoreCentre;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the Android host's part under Robolectric, as a launcher would, and prints what the screen shows.
 * Not a test: run it with "mvn -q test -Dtest=Launcher".
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() drives the activity through create, start and resume, so the splash begins its
		// work as it would on a device.
		MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		System.out.println("Showing " + splash.getLocalClassName() + " (splash)");

		Intent next = null;
		// Checks up to 100 times, 100 ms apart, so the splash gets about ten seconds of real time
		// to start its successor.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		System.out.println("Splash finished: " + splash.isFinishing() + ", it started " + next.getComponent().getShortClassName());

		WebWrapper web = Robolectric.buildActivity(WebWrapper.class, next).setup().get();
		// The WebView field is only set after work queued on the main looper has run, so each pass
		// idles that looper before checking again.
		for (int i = 0; i < 100 && web.webview == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// getDeclaredField does not see inherited fields, so the private list is looked up on the
		// base class that declares it, not on the app's subclass.
		Field internal = com.lorrebex.appwrapperbase.WebWrapper.class.getDeclaredField("listUrls");
		internal.setAccessible(true);
		System.out.println("Showing " + web.getLocalClassName() + " (" + web.appDisplayName + ")");
		System.out.println("Internal URLs: " + internal.get(web));
		System.out.println("WebView loads: " + shadowOf(web.webview).getLastLoadedUrl());
		System.out.println("User agent: " + web.webview.getSettings().getUserAgentString());
	}
}
