/*
 * Configures the shared base web wrapper from app resources (main URL, whitelist, user agent
 * extension, splash background) and then hands off to its onCreate. It also adds a reload menu
 * item and watches connectivity while the activity is in the foreground. The connectivity receiver
 * is registered in onResume and unregistered in onPause, so those two calls must stay paired. Each
 * connectivity broadcast either shows a lasting offline notice or clears it, and shifts the web
 * view layout to match.
 */
package com.lorrebex.liveScoreCentre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class WebWrapper  extends com.lorrebex.appwrapperbase.WebWrapper{

	@Override
	public void onCreate(Bundle savedInstanceState) {
 	   // These fields are filled before super.onCreate so they are already set when the base setup
 	   // runs.
 	   goBackOnExternal=false;
	   urlSite = getResources().getString(R.string.mainurl);
	   appDisplayName=getResources().getString(R.string.app_display_name);
	   urls=getResources().getStringArray(R.array.URLWhiteList);
	   userAgentStringText=getResources().getString(R.string.user_agent_extension);
	   urlJSON=getResources().getString(R.string.externalurl);
	   webViewBackgroundResourceId=R.drawable.splash;
	   super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue;
	    

		// Reload always returns to the main URL rather than reloading the current page; any other
		// item goes to the base class.
		if (item.getItemId() == R.id.reload) {
			webview.loadUrl(urlSite);
			returnvalue = true;
		} else {
			returnvalue=super.onOptionsItemSelected(item);
		}
	    return returnvalue;
	}
    
	@Override
	public void finish() {
		if (webview!=null) {
			// Loading about:blank stops the page, and clearing the reference is what the webview
			// null checks elsewhere rely on.
			webview.loadUrl("about:blank");
			webview=null;
		}
		super.finish();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// WebView timers are process-wide, so they are resumed here and paused in onPause to
		// follow the activity's visibility.
		if (webview!=null) webview.resumeTimers();
		IntentFilter iff = new IntentFilter();
		iff.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    this.registerReceiver(this.mBroadcastReceiver,iff);
	}
	
	@Override
	public void onPause()
	{
		if (webview!=null) webview.pauseTimers();
		super.onPause();
		this.unregisterReceiver(this.mBroadcastReceiver);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			
			receivedBroadcast(context, intent);
        } 
	};
	
	private void receivedBroadcast(Context context,Intent i)
	{
		ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetwork = cManager.getActiveNetworkInfo();
		boolean hasConection=false;
		if (currentNetwork!=null) {
			hasConection=currentNetwork.isConnectedOrConnecting();
		}
		LinearLayout mylayout =(LinearLayout) findViewById(R.id.ffwebviewlayout);
		// A broadcast can arrive before the layout exists or after finish has cleared webview;
		// both cases are skipped.
		if (mylayout==null) return;
		if (webview==null) return;

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mylayout.getLayoutParams();

		// While offline, a persistent notice is shown and the web view is pushed down to make room for it
		if (!hasConection) {
			CharSequence text = "Network connection has been lost";
			Style croutonStyle =
					new Style.Builder()
					.setBackgroundColorValue(Color.parseColor("#000000"))
					.setTextSize(16)
					.build();

			Crouton.makeText(this, text, croutonStyle)
			.setConfiguration(new Configuration.Builder()
			.setDuration(Configuration.DURATION_INFINITE)
			.build())
			.show();

			// The 45-pixel top margin makes room for the offline notice; once connected, the
			// margin is reset to zero.
			params.setMargins(0, 45, 0, 0);
		}
		else {
			Crouton.clearCroutonsForActivity(this);
			params.setMargins(0, 0, 0, 0);
			
		}
		mylayout.setLayoutParams(params); 

	}

	@Override
	protected void onDestroy(){
		Crouton.clearCroutonsForActivity(this);
		super.onDestroy();
	}

}
