/*
 * Checks that the launcher activity shows the splash layout, then starts WebWrapper and finishes
 * itself. It polls the shadow activity for the next started intent.
 */
package com.lorrebex.liveScoreCentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void splashShowsThenOpensWebWrapperAndFinishes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// The splash layout must be present right after setup, before any waiting.
		assertNotNull(splash.findViewById(R.id.splashLayout));

		Intent next = null;
		// Allows up to 50 checks, 100 ms apart, which gives the splash about five seconds to move
		// on.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(WebWrapper.class.getName(), next.getComponent().getClassName());
		// Finishing is checked after the handoff, so the splash is not left on the back stack.
		assertTrue(splash.isFinishing());
	}
}
