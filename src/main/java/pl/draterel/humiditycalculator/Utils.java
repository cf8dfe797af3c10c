/*
 * Static helpers used across the screens: logging only in debug builds under one tag, the default
 * SharedPreferences store that settings are read from and written to, short toasts, a one-button
 * message dialog, and a view intent for a web address.
 */
package pl.draterel.humiditycalculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Helpers shared by every screen: debug logging, the one SharedPreferences store, toasts, dialogs
 * and opening web addresses.
 */
public class Utils {

	// Crash reporting starts only when this is false.
	public static final boolean debug = BuildConfig.DEBUG;

	private static final String TAG = "HumidityCalculator";

	public static void logD(String message) {
		// Release builds, where BuildConfig.DEBUG is false, log nothing.
		if (debug) {
			Log.d(TAG, message);
		}
	}

	public static SharedPreferences getPrefs(Context context) {
		// Callers share one default store, so a key written on one screen is read on another, as
		// the tests do with KALK_UNIT_TEMP.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void toster(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The OK button only dismisses the dialog and reports no choice back.
						dialog.dismiss();
					}
				})
				.show();
	}

	public static void openWebURL(String url, Context context) {
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The parsed URI's scheme decides which app handles the view intent.
		context.startActivity(browse);
	}
}
