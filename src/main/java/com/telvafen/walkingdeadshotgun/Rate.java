/*
 * Keeps a launch counter and a stop flag in a SharedPreferences file named by the caller, and
 * shows a three-button AlertDialog once the counter reaches a threshold. app_launched builds the
 * store intent and passes it to prompt. Recommend calls prompt too, with its own file, so the two
 * prompts count and stop separately.
 */
package com.telvafen.walkingdeadshotgun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, at the set launch, asks the player to rate the app in the store. "Later"
 * starts the count again; "Rate" and "No, thanks" ask no more.
 */
public class Rate {
	private final static int LAUNCHES_UNTIL_PROMPT = 3;
	private final static String LAUNCH_COUNT = "launch_count";
	private final static String DONT_SHOW_AGAIN = "dont_show_again";

	public static void app_launched(Context context) {
		Intent rate = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		prompt(context, "rate", LAUNCHES_UNTIL_PROMPT, R.string.rate,
				R.string.rate_message, rate);
	}

	/**
	 * Counts this launch in the preferences called name and, once the count reaches launches, asks
	 * with the given words; the positive button starts action. Recommend asks the same way.
	 */
	static void prompt(final Context context, String name, int launches,
			int positive, int message, final Intent action) {
		final SharedPreferences prefs = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		// Only the positive and negative buttons set this flag; once it is set, the count is not
		// advanced any further.
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}
		// With launches at 3, the first and second launches store 1 and 2 and return, and the
		// third stores 3 and asks. A dialog dismissed without a button leaves the count at or
		// above launches, so every later launch asks again.
		int count = prefs.getInt(LAUNCH_COUNT, 0) + 1;
		prefs.edit().putInt(LAUNCH_COUNT, count).apply();
		if (count < launches) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(positive).setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
						context.startActivity(action);
					}
				})
				.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resetting to 0 means that, with launches at 3, the dialog returns on the
						// third launch after this one.
						prefs.edit().putInt(LAUNCH_COUNT, 0).apply();
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
					}
				}).show();
	}
}
