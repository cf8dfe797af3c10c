/*
 * Stand-in for the BugSense crash-reporting service, which no package registry serves. It is not
 * rebuilt: it only records that a session was asked for, so the app's start-up code can run.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	public static void initAndStartSession(Context context, String apiKey) {
		android.util.Log.i("BugSenseHandler", "crash reporting stand-in: no session started for " + apiKey);
	}
}
