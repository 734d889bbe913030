/*
 * Tests WebWrapper under Robolectric, covering loading, link routing, network changes, errors, the
 * back key, the menu, rotation and teardown. Most tests begin with open(), which keeps the
 * ActivityController in a field so later steps can pause, recreate or destroy the same activity.
 * Network state is faked through the shadow ConnectivityManager and delivered by broadcast(). Link
 * handling is driven by calling the installed WebViewClient directly. follow() reports whether
 * that call raised a new alert dialog.
 */
package com.lorrebex.liveScoreCentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebWrapperTest {

	/**
	 * Port 8765 must match the local HTTP server started in opensMainUrlWithRemoteInternalList.
	 */
	private static final String MAIN_URL = "http://localhost:8765/scores";
	/**
	 * This is the crouton text that shows() looks for after a connectivity loss.
	 */
	private static final String LOST = "Network connection has been lost";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Holds the controller from the latest open() call; a second open() in a test replaces it.
	 */
	private ActivityController<WebWrapper> controller;

	/** Opens WebWrapper as the splash does and waits until the URL list is read and its views are set up. */
	private WebWrapper open() throws InterruptedException {
		// The intent names WebWrapper explicitly, as the splash's handoff does. The activity
		// fetches its URL list first, so its WebView may still be null right after setup.
		controller = Robolectric.buildActivity(WebWrapper.class, new Intent(context, WebWrapper.class)).setup();
		// Polls up to 100 times at 50 ms, idling the looper each time, until the WebView exists.
		for (int i = 0; i < 100 && controller.get().webview == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return controller.get();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as posted callbacks and broadcast
		// deliveries.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setNetwork(NetworkInfo info) {
		// Passing null leaves no active network, which the activity treats as being offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private void broadcast(NetworkInfo info) {
		setNetwork(info);
		// The broadcast is sent after the active network is changed, so the receiver reads the new
		// state; idle() then delivers it.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	private static NetworkInfo mobile(int subType) {
		// Builds a connected, available mobile network whose subtype is one of the
		// TelephonyManager NETWORK_TYPE constants.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, subType, true, NetworkInfo.State.CONNECTED);
	}

	private static WebViewClient client(WebWrapper activity) {
		return shadowOf(activity.webview).getWebViewClient();
	}

	/**
	 * Notes the latest dialog before the call and asserts that the URL is not overridden. It
	 * returns the newest alert dialog only if a new one appeared, and null otherwise.
	 */
	private static AlertDialog follow(WebWrapper activity, String url) {
		Dialog before = ShadowDialog.getLatestDialog();
		assertFalse(client(activity).shouldOverrideUrlLoading(activity.webview, url));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == before ? null : dialog;
	}

	private static boolean shows(WebWrapper activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole window, so crouton views added above the content are found too.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void opensMainUrlWithRemoteInternalList() throws Exception {
		// Serves /urls.json on the port used by MAIN_URL and lists localhost:8765/results as an
		// internal prefix.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/urls.json", exchange -> {
			byte[] body = "{\"Internal\": [\"localhost:8765/results\"]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		WebWrapper activity;
		try {
			activity = open();
		} finally {
			// The list is read during open(), so the server stops once open() returns, and also
			// when it throws.
			server.stop(0);
		}
		assertEquals(MAIN_URL, shadowOf(activity.webview).getLastLoadedUrl());
		assertTrue(activity.webview.getSettings().getUserAgentString().endsWith(" LiveScoreCentre/1.0"));
		assertTrue(activity.webview.getSettings().getJavaScriptEnabled());
		assertTrue(activity.webview.getSettings().getDomStorageEnabled());
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog stays up until a page finishes.
		assertTrue(loading.isShowing());

		// Feeds 40 percent progress straight to the chrome client. The progress bar must show it,
		// then hide and close the loading dialog once the page finishes.
		shadowOf(activity.webview).getWebChromeClient().onProgressChanged(activity.webview, 40);
		ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressbar);
		assertEquals(40, progressBar.getProgress());
		client(activity).onPageFinished(activity.webview, MAIN_URL);
		assertEquals(View.GONE, progressBar.getVisibility());
		assertFalse(loading.isShowing());

		// A URL under the internal prefix opens without a prompt, while another path on the same
		// host asks for confirmation.
		assertNull(follow(activity, "http://localhost:8765/results/today"));
		assertEquals("Are you sure?", shadowOf(follow(activity, "http://localhost:8765/other")).getTitle());
	}

	@Test
	public void noNetworkShowsErrorViewWhoseRetryRestarts() throws Exception {
		setNetwork(null);
		// With no active network the activity never creates a WebView and shows the retry layout
		// instead.
		WebWrapper activity = Robolectric.buildActivity(WebWrapper.class).setup().get();
		assertNull(activity.webview);
		activity.findViewById(R.id.retrybutton).performClick();
		idle();
		// Retry finishes this instance and starts a fresh WebWrapper, so the network check runs
		// again from scratch.
		assertTrue(activity.isFinishing());
		assertEquals(WebWrapper.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void slowConnectionsAreToldApart() throws Exception {
		// Wi-Fi and LTE count as fast, EDGE as slow, and Ethernet is not counted as fast either.
		assertTrue(WebWrapper.isConnectionFast(ConnectivityManager.TYPE_WIFI, 0));
		assertTrue(WebWrapper.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		assertFalse(WebWrapper.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertFalse(WebWrapper.isConnectionFast(ConnectivityManager.TYPE_ETHERNET, 0));

		setNetwork(mobile(TelephonyManager.NETWORK_TYPE_EDGE));
		// An EDGE connection at startup makes the activity show the Wi-Fi advice toast.
		open();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This app is optimised for Wi-Fi"));
	}

	@Test
	public void linksAreRoutedByScheme() throws Exception {
		WebWrapper activity = open();
		// A market: link is consumed (true) and handed to an ACTION_VIEW intent carrying the same
		// URI.
		assertTrue(client(activity).shouldOverrideUrlLoading(activity.webview, "market://details?id=x"));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=x", market.getDataString());
		// A mailto: link is not overridden, shows no dialog and starts nothing.
		assertNull(follow(activity, "mailto:desk@localhost"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void externalLinksAskBeforeLeaving() throws Exception {
		WebWrapper activity = open();
		// Before any page has finished, an external link gets the "App not accessible" dialog, and
		// accepting it starts a chooser.
		shadowOf(activity.webview).setCanGoBack(true);
		AlertDialog dialog = follow(activity, "http://other.localhost/");
		assertEquals("App not accessible", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		// After a page finishes, the same link asks "Are you sure?" instead. Cancelling starts
		// nothing, while accepting starts a chooser titled "Open with" that wraps a view intent
		// for the link.
		client(activity).onPageFinished(activity.webview, MAIN_URL);
		dialog = follow(activity, "http://other.localhost/");
		assertEquals("Are you sure?", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog = follow(activity, "http://other.localhost/");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("http://other.localhost/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		// Across this whole sequence the WebView is sent back exactly once.
		assertEquals(1, shadowOf(activity.webview).getGoBackInvocations());
	}

	@Test
	public void loadErrorsShowErrorViewAndSslErrorsAreRefused() throws Exception {
		WebWrapper activity = open();
		SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
		// The handler must be cancelled, so the page does not go on after a certificate error. A
		// null SslError is passed, so the activity need not read it.
		client(activity).onReceivedSslError(activity.webview, handler, null);
		assertTrue(shadowOf(handler).wasCancelCalled());
		// Error code -2 with a host-lookup message shows the error toast and swaps in the view
		// with the retry button.
		client(activity).onReceivedError(activity.webview, -2, "host lookup", MAIN_URL);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry there was an error loading."));
		assertNotNull(activity.findViewById(R.id.retrybutton));
	}

	@Test
	public void backGoesBackInHistoryThenLeaves() throws Exception {
		WebWrapper activity = open();
		shadowOf(activity.webview).setCanGoBack(true);
		// While history exists, back navigates in the WebView and keeps the activity; without
		// history, back finishes it.
		activity.onBackPressed();
		assertEquals(1, shadowOf(activity.webview).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(activity.webview).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reloadMenuOnlyInDebuggableBuilds() throws Exception {
		WebWrapper activity = open();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The default application flags are not debuggable, so no menu item is added.
		assertEquals(0, menu.size());

		// The flag is set on the shared application info, and a fresh open() then inflates the
		// reload item.
		context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		activity = open();
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.reload));
		// Reload goes back to the main URL, not to the page currently shown.
		activity.webview.loadUrl(MAIN_URL + "/today");
		assertTrue(shadowOf(activity).clickMenuItem(R.id.reload));
		assertEquals(MAIN_URL, shadowOf(activity.webview).getLastLoadedUrl());
	}

	@Test
	public void rotationRestoresUrlWithoutReadingListAgain() throws Exception {
		WebWrapper activity = open();
		activity.webview.loadUrl(MAIN_URL + "/today");
		Dialog loading = ShadowDialog.getLatestDialog();
		// recreate() tears down and rebuilds the activity as a rotation would. The new instance
		// has its WebView right away and shows the last URL.
		controller.recreate();
		activity = controller.get();
		assertNotNull(activity.webview);
		assertEquals(MAIN_URL + "/today", shadowOf(activity.webview).getLastLoadedUrl());
		// No new loading dialog is raised, and a URL under the main URL still opens without a
		// prompt.
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertNull(follow(activity, "http://localhost:8765/scores/live"));
	}

	@Test
	public void connectionLossShowsCroutonAndPushesViewDown() throws Exception {
		WebWrapper activity = open();
		// The layout params are read once and checked again later, so these checks rely on the
		// activity changing this same object in place.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.ffwebviewlayout).getLayoutParams();
		broadcast(null);
		assertTrue(shows(activity, LOST));
		// Losing the network shows the crouton and pushes the WebView layout 45 down. Reconnecting
		// removes it and resets the margin to 0.
		assertEquals(45, params.topMargin);

		broadcast(mobile(TelephonyManager.NETWORK_TYPE_LTE));
		assertFalse(shows(activity, LOST));
		assertEquals(0, params.topMargin);

		// Once paused, the activity no longer shows croutons for connection loss.
		controller.pause();
		broadcast(null);
		assertFalse(shows(activity, LOST));
	}

	@Test
	public void closingBlanksWebViewAndClearsCroutons() throws Exception {
		WebWrapper activity = open();
		// The WebView reference is kept so it can still be checked after teardown.
		WebView webview = activity.webview;
		broadcast(null);
		assertTrue(shows(activity, LOST));
		activity.finish();
		// finish() blanks the WebView right away, and destroying the activity removes any croutons
		// still shown.
		assertEquals("about:blank", shadowOf(webview).getLastLoadedUrl());
		controller.pause().stop().destroy();
		assertFalse(shows(activity, LOST));
	}
}
