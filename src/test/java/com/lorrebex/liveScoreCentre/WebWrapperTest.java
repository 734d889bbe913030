package com.lorrebex.liveScoreCentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebWrapperTest {

	private static final String MAIN_URL = "http://localhost:8765/scores";

	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<WebWrapper> controller;

	/** Opens WebWrapper as the splash does and waits until the URL list is read and its views are set up. */
	private WebWrapper open() throws InterruptedException {
		controller = Robolectric.buildActivity(WebWrapper.class, new Intent(context, WebWrapper.class)).setup();
		for (int i = 0; i < 100 && controller.get().webview == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebViewClient client(WebWrapper activity) {
		return shadowOf(activity.webview).getWebViewClient();
	}

	private static AlertDialog follow(WebWrapper activity, String url) {
		Dialog before = ShadowDialog.getLatestDialog();
		assertFalse(client(activity).shouldOverrideUrlLoading(activity.webview, url));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == before ? null : dialog;
	}

	@Test
	public void opensMainUrlWithRemoteInternalList() throws Exception {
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
			server.stop(0);
		}
		assertEquals(MAIN_URL, shadowOf(activity.webview).getLastLoadedUrl());
		assertTrue(activity.webview.getSettings().getUserAgentString().endsWith(" LiveScoreCentre/1.0"));
		assertTrue(activity.webview.getSettings().getJavaScriptEnabled());
		assertTrue(activity.webview.getSettings().getDomStorageEnabled());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		shadowOf(activity.webview).getWebChromeClient().onProgressChanged(activity.webview, 40);
		ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressbar);
		assertEquals(40, progressBar.getProgress());
		client(activity).onPageFinished(activity.webview, MAIN_URL);
		assertEquals(View.GONE, progressBar.getVisibility());
		assertFalse(loading.isShowing());

		assertNull(follow(activity, "http://localhost:8765/results/today"));
		assertEquals("Are you sure?", shadowOf(follow(activity, "http://localhost:8765/other")).getTitle());
	}
}
