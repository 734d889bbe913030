package com.lorrebex.appwrapperbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a site in a WebView. Only URLs whose authority and path start with an entry in listUrls
 * stay inside the app. Every other http or https link is offered to another app.
 */
public class WebWrapper extends Activity {

	private List<String> listUrls;

	private ProgressBar progressBar;
	public WebView webview;
	protected FrameLayout webViewPlaceholder;
	private JSONObject jsonURLSObject;
	
	private ConnectivityManager conMgr;
	
	private boolean externalPopUpShown;
	private boolean isSiteLoaded;
	private ProgressDialog pd;
	private boolean isDebuggable;
	
	/**
	 * Nothing in this class assigns these fields. They need values before onCreate shows the
	 * dialog (appDisplayName), before the fetch runs (urlJSON, urls) and before setupViews runs
	 * (urlSite, userAgentStringText, webViewBackgroundResourceId).
	 */
	public int webViewBackgroundResourceId;
	public String appDisplayName;
	public String urlSite;
	public String urlJSON;
	public String userAgentStringText;
	public String[] urls;

	/**
	 * When true, leaving for an external app also steps the WebView back one page, if there is
	 * history.
	 */
	protected boolean goBackOnExternal = true;
    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState){  
		super.onCreate(savedInstanceState);	
		
		/* window features must be requested before any content is set */
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		//set debug
		isDebuggable=(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		
		listUrls = new ArrayList<String>();
		
		externalPopUpShown=false;
		isSiteLoaded=false;
		
		/*
		 * persisting the state on screen rotation 
		 */
	    if (savedInstanceState != null) {
	        // The saved URL replaces urlSite, so setupViews reloads the page the user was on
	        // instead of the start page.
	        urlSite = savedInstanceState.getString("url");
	        listUrls = savedInstanceState.getStringArrayList("urls");
	    } 
	    /*
	     * Logic to check the network condition and setup the interface
	     */
		if(checkConnection(getApplicationContext())){
			/*
			 * Get the URL list only if it is not persisted
			 */
			if(listUrls.isEmpty()){
				pd = ProgressDialog.show(this, appDisplayName, "Loading...", true,false);
				// The fetch runs on a worker thread. The finally block posts message 0 even when
				// the fetch fails, so the views always get built, possibly with only the entries
				// from urls.
				Thread getURLS=new Thread(){
		            @Override
		            public void run() {
		                try {
		                    super.run();
		                    readJSONURLS();
		                } catch (Exception e) {
		                	System.out.println("EXc=" + e);
		                }
		                finally {
		    		        handler.sendEmptyMessage(0); 	
		    			}
		            }
		        };
		        getURLS.start();

			} else {
				/*
				 *  Logic required for on handling 
				 *  screen rotation. 
				 */
		        setupViews();
			}
		} else {
			/*
			 * If no network setup the error view
			 */
			setupConnectionErrorView();
		}
	}
	
	/*
	 * Save the instance state for screen rotation,
	 * includes the URL list and web view state
	 */
	
	@Override
	protected void onSaveInstanceState(Bundle stateBundle)  {
		if(webview!= null){
			stateBundle.putString("url", webview.getUrl());
			webview.saveState(stateBundle);
		}
        // This cast holds because listUrls is always an ArrayList, either built in onCreate or
        // returned by getStringArrayList.
        stateBundle.putStringArrayList("urls", (ArrayList<String>) listUrls);
	    //call superclass to save any view hierarchy
	    super.onSaveInstanceState(stateBundle);
	}
	
	/*
	 * Reload the state if the instance is restored
	 */
	
	@Override
	protected void onRestoreInstanceState(Bundle stateBundle) {
	    super.onRestoreInstanceState(stateBundle);
	    //restore state if bundle is populated and the web view exists
		if(webview != null){
			webview.restoreState(stateBundle);
		}
	}
	
	/**
	 * Check the connection of the network
	 * @param cnt
	 * @return boolean
	 */
	private boolean checkConnection(Context cnt){
		// Returns false when there is no connectivity service, no active network, or the network
		// is not connected or not available. A slow link only shows a warning toast and does not
		// change the result.
		boolean ret = true;
		conMgr = (ConnectivityManager)cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr == null){
			 ret = false;
		 }else{
			 NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
			 if(networkInfo != null){
				 if (!networkInfo.isConnected()){
					 ret = false;
				 }
				 if (!networkInfo.isAvailable()){
					 ret = false;
				 }
				 if(!isConnectionFast(networkInfo.getType(), networkInfo.getSubtype())){
					 Toast.makeText(cnt, "This app is optimised for Wi-Fi or a strong 3G signal. You may experience a slow or intermittent connection.", Toast.LENGTH_LONG).show();
				 }
			 }else{
				 ret = false;
			 }
		 }
		return ret;
	}
	
	/*
	 * Check whether the connection type is fast enough;
	 * Wi-Fi is always fast, other non-mobile types are not
	 */
	
	public static boolean isConnectionFast(int type, int subType){
	    boolean isFast = true;
		if(type==ConnectivityManager.TYPE_WIFI){
	    	isFast =true;
	    } else if(type==ConnectivityManager.TYPE_MOBILE){
	        switch(subType){
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	        		isFast =false; /* ~ 50-100 kbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_CDMA:
	        		isFast =false; /* ~ 14-64 kbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	        		isFast =false; /* ~ 50-100 kbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	        		isFast =true; /* ~ 400-1000 kbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	        		isFast =true; /* ~ 600-1400 kbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_GPRS:
	        		isFast =false; /* ~ 100 kbps*/
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	        		isFast =true; /* ~ 2-14 Mbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSPA:
	        		isFast =true; /* ~ 700-1700 kbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	        		isFast =true; /* ~ 1-23 Mbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_UMTS:
	        		isFast =true; 
	            break;
	        case TelephonyManager.NETWORK_TYPE_EHRPD: 
	        		isFast =true; /* ~ 1-2 Mbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
	        		isFast =true; /* ~ 5 Mbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSPAP:
	        		isFast =true; /* ~ 10-20 Mbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_IDEN:
	        		isFast =false; /* ~25 kbps */
	            break;
	        case TelephonyManager.NETWORK_TYPE_LTE:
	        		isFast =true; /* ~ 10+ Mbps */
	            break;
	            // Unknown
	        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
	        default:
	        		isFast =false;
	        }
	    } else {
	    		isFast =false;
	    }
	    return isFast;
	}
	
	/**
	 * if network is not available set the error layout
	 */
	private void setupConnectionErrorView() {
		setContentView(R.layout.errorview);
        Button retryButton=(Button)findViewById(R.id.retrybutton);
        retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarting with the same intent gives a fresh onCreate with no saved state, so
				// the connection check and the URL fetch run again.
				finish();
				startActivity(getIntent());
			}
		});
		
	}
	
	public void setupViews() {
		setContentView(R.layout.premwebview);
		
		webview = (WebView) findViewById(R.id.ffwebview);
		webview.setBackgroundResource(webViewBackgroundResourceId);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		
		/**
		 * Set the user agent as per the requirements
		 */
		
		String ua = webview.getSettings().getUserAgentString(); 
		// The extra text is appended after a single space, keeping the default user agent as the
		// prefix.
		webview.getSettings().setUserAgentString(ua+" "+userAgentStringText);
		
		/**
		 * Adding the scroll and zoom properties
		 */
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true); 
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setScrollbarFadingEnabled(true);
		/* Adding an overlay for the scrollbar */
		webview.setScrollbarFadingEnabled(true);
		//make the background transparent
		webview.setBackgroundColor(Color.TRANSPARENT);
		
		/**
		 * Adding the DB and local storage properties
		 */
		
		webview.getSettings().setDatabaseEnabled(true);
		String databasePath = this.getApplicationContext().getFilesDir().getPath() +this.getPackageName() + "/databases";
		webview.getSettings().setDatabasePath(databasePath);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		
		final Context wrapper =this;
		
		/**
		 * Show the progress bars while the web page is loading.
		 */
		setProgressBarIndeterminateVisibility(true);
		setProgressBarVisibility(true);

		// Returning false from shouldOverrideUrlLoading lets the WebView load the URL itself.
		// Returning true means the app has handled it.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				Toast.makeText(wrapper, "Sorry there was an error loading."+description, Toast.LENGTH_SHORT).show();
				setupConnectionErrorView();
			}
			

			@Override
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	            handler.cancel(); // Reject pages with SSL certificate errors
	        }

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d("OVERRIDE URL ", url);
					Uri uri = Uri.parse(url);
					
					/* 
					 * If the URL passed for loading has an URL scheme with market, build an intent and handle the URL with the intent
					 */
					if (uri.getScheme().equals("market")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(uri);
						startActivity(intent);
						return true;
					}				
					else{
						/*
						 * Handling only for http and https.
						 */
				      	URL trueUrl = null;
					      try {
					    	  trueUrl = new URL(url);
					    	  String protocol =	trueUrl.getProtocol();
					    	  
					    	  /*
					    	   * we are asking it to take care of http and https
					    	   */
					    	  if(!protocol.equals("https") && !protocol.equals("http")){
					    		  return false;
					    	  }
	                		} catch (MalformedURLException e) {
	                				e.printStackTrace();
	                				return false;
	                		}
	                		
						/*
						 * Links outside the internal URL list are offered
						 * to be opened in another app.
						 */
							if(isExternalURL(url)) {/*If external link opens URL in the browser and stays on the previous site*/
							
							webview.stopLoading();
							Log.d("loadresource URL ", url);
							// isSiteLoaded is set only by onPageFinished. An external URL before
							// the first page finishes means the start page led outside the list,
							// so the user gets the "not accessible" dialog instead.
							if(isSiteLoaded){
								final AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
						    	builder.setTitle("Are you sure?").setMessage("This is an external link, you will leave the " +appDisplayName +" App.")
						    	       .setCancelable(false)
						    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						    	           public void onClick(final DialogInterface dialog, final int id) {
						    	        	   final Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Open with");
						    	        	   startActivity(chooser);
						    	        	   dialog.dismiss();
						    	        	   if(goBackOnExternal){
							    	        	   if(webview.canGoBack())
							    	        	   		webview.goBack();
						    	        	   }
						    	        	   externalPopUpShown=false;
						    	           }
						    	       })
						    	       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						    	           public void onClick(final DialogInterface dialog, final int id) {
						    	                dialog.cancel();
						    	               if(goBackOnExternal){
							    	               if(webview.canGoBack())
														webview.goBack();
						    	               }
						    	               externalPopUpShown=false;
						    	           }
						    	       });
						    	final AlertDialog alert = builder.create();
						    	// externalPopUpShown prevents a second dialog from stacking while
						    	// one is open. Every button handler clears it again.
						    	if(!externalPopUpShown){
						    		externalPopUpShown=true;
						    		alert.show();
						    	}
							} else {
								final AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
						    	builder.setTitle("App not accessible").setMessage("We cannot connect to our servers. This could be due to a network restriction or a Wifi connection requiring that you login. You will now be redirected.")
						    	       .setCancelable(false)
						    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						    	           public void onClick(final DialogInterface dialog, final int id) {
						    	        	   final Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_VIEW,Uri.parse(url)), "Open with");
						    	        	   startActivity(chooser);
						    	           	  dialog.dismiss();
						    	           	  if(webview.canGoBack()){
						    	              	webview.goBack();
						    	        	  }
						    	           	  externalPopUpShown=false;
						    	           }
						    	       });
						    	final AlertDialog alert = builder.create();
						    	if(!externalPopUpShown){
						    		externalPopUpShown=true;
						    		alert.show();
						    	}
							}
				     }
					}
					return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// pd is null when the views were built from restored state, because no fetch ran.
				if( pd != null)
					pd.dismiss();
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				isSiteLoaded=true; /* If site loading completed successfully**/
			}

		});
		
		/**
		 * Updates the progress bars and hides the window ones when loading completes
		 */
        
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Window progress runs from 0 to 10000 and WebView progress from 0 to 100. A value
				// of 45 becomes 4500.
				setProgress(progress * 100);
				progressBar.setProgress(progress);
				if(progress == 100){
					setProgressBarIndeterminateVisibility(false);
					setProgressBarVisibility(false);
			}
		}
	});

		webview.loadUrl(urlSite);
	}
	
	/**
	 * reading the URL's from the JSON file
	 */
	private void readJSONURLS(){
		/*
		 *first add the URL's present in array
		 */
		if(urls!=null) {
			final int len = urls.length;
			for(int i=0; i< len; i++) {
				listUrls.add(urls[i]);
			}
		}
		final DefaultHttpClient defaultClient = new DefaultHttpClient(); 
		final HttpGet httpGetRequest = new HttpGet(urlJSON);
		try {
			final HttpResponse httpResponse = defaultClient.execute(httpGetRequest);
			
			final BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
	        String line = null;
	        final StringBuilder sbJson = new StringBuilder();
	        while ((line = reader.readLine()) != null) {
	        	// The newline stands in for the line break that readLine removed, so the text
	        	// reaches the JSON parser as it was sent.
	        	sbJson.append(line + "\n");
	        }
	        if(sbJson != null ) {
	        	jsonURLSObject =new JSONObject(sbJson.toString());
	        }
	        final JSONArray jsonURLsArray;
	        try {
				if(jsonURLSObject != null) {
					// getJSONArray throws if "Internal" is missing or is not an array. The inner
					// catch then keeps what has already been added.
					jsonURLsArray = jsonURLSObject.getJSONArray("Internal");
					if(jsonURLsArray != null) {
						final int len = jsonURLsArray.length();
						for(int i=0; i< len; i++) {
							listUrls.add(jsonURLsArray.get(i).toString());
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * check for external URL
	 * @param url
	 * @return
	 */
	private boolean isExternalURL(final String url) {
		String compareURL = null;
		
		URL trueUrl = null;
	      try {
	    	  
	         trueUrl = new URL(url);
	         // The scheme, query and fragment are dropped. An authority of "h:8080" and a path of
	         // "/p" give "h:8080/p", so list entries must be written without a scheme.
	         compareURL = trueUrl.getAuthority() + trueUrl.getPath();
	                
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		/** the url is internal if its authority and path
		 * start with one of the listed URLs
		 */
		for(final String strUrl: listUrls) {
			if(compareURL.startsWith(strUrl)){
	        	return false;
	        }
		}
		return true;
	}
	
	
	/**
	 * Created with the activity on the main thread, so setupViews runs on the UI thread even
	 * though the fetch thread sends the message.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        setupViews();
	    }
	};
	@Override
    public void onBackPressed() {
		// Back steps through WebView history first. It leaves the activity only when there is no
		// history, or when no WebView exists yet (the error view or the loading stage).
		if(webview != null) {
			if(webview.canGoBack()) {
				webview.goBack();
			}
			else {
				super.onBackPressed();
			}
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu only for debuggable builds; this adds items to the action bar if it is present.
		if(isDebuggable){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);
		}
		// Returning true even when nothing was inflated leaves an empty menu for builds that are
		// not debuggable.
		return true;
	}


}
