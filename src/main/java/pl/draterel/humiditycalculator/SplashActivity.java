/*
 * Shows a splash layout, starts a BugSense session unless Utils.debug is set, and waits on a
 * background thread. After the wait it opens MainActivity with a fade and finishes itself.
 */
package pl.draterel.humiditycalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bugsense.trace.BugSenseHandler;

public class SplashActivity extends Activity {

	Context context;
	/**
	 * The wait in milliseconds.
	 */
	private int timeSleep = 2500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!Utils.debug)
		{
			BugSenseHandler.initAndStartSession(this, getString(R.string.bugsense_id));
		}
		
		setContentView(R.layout.activity_splash);
		
		context = this;

		Utils.logD("SplashActivity onCreate()");
		
		new WaitTask().execute("");
	}

	@Override
	protected void onDestroy() {
		Utils.logD("SplashActivity onDestroy()");
		super.onDestroy();
	}
	
	private class WaitTask extends AsyncTask<String, Integer, String> {
		
        protected String doInBackground(String... urls) {
        	try {
				// Sleeps on the AsyncTask worker, so the UI thread keeps drawing; an interrupt
				// just ends the wait early.
				Thread.sleep(timeSleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	
        	return null;
        	
        }

        protected void onPostExecute(String result) {
            // Back during the wait finished the splash: the main screen is not opened.
            if (isFinishing()) return;
            
	    	Intent mainActivityIntent = new Intent(SplashActivity.this, MainActivity.class);
	    	startActivity(mainActivityIntent);
	    	// Finishing removes the splash from the back stack, so Back from the main screen does
	    	// not return here.
	    	finish();
	    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        	super.onPostExecute(result);
        }
    }
}
