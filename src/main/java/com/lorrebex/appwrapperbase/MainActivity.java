package com.lorrebex.appwrapperbase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

public class MainActivity extends Activity {

    ProgressDialog m_ProgressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs off the UI thread so onCreate returns at once. The finally block calls goToWeb()
		// and finish() even if the wait or the dismiss throws.
		Thread welcomeThread = new Thread() {

            int wait = 0;

            @Override
            public void run() {
                try {
                    super.run();
                    /*
                     * Hanlding the splash screen visibility 
                     * by waiting for 1 sec
                     */
                    while (wait < 1000) {
                        sleep(100);
                        wait+=100;
                    }
                	m_ProgressDialog.dismiss();
                } catch (Exception e) {
                	System.out.println("EXc=" + e);
                }
                finally {
                	/*
                	 * Launch the main site
                	 */
                	goToWeb();
                	/*
                	 * Finish this activity
                	 */
                    finish();
                }
            }
        };
        welcomeThread.start();
		
	}
	/**
	 * Launch the gambling site here.
	 * this is an empty method fill it if/when required
	 */
	
	public void goToWeb() {
		
	}
    @Override
    public void onResume() {
       super.onResume();
    }


}
