/*
 * Builds a plain-text send intent holding the store's web link and passes it, wrapped in a
 * chooser, to Rate.prompt under the "recommend" preference file, so its count and stop flag are
 * kept apart from Rate's.
 */
package com.telvafen.walkingdeadshotgun;

import android.content.Context;
import android.content.Intent;

/**
 * Counts launches and, at the set launch, asks the player to recommend the app: "Recommend" sends
 * its store link as text through a chooser. Asks like Rate, at another launch.
 */
public class Recommend {
	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
				Intent.EXTRA_TEXT,
				context.getString(R.string.recommend_text,
						"https://play.google.com/store/apps/details?id="
								+ context.getPackageName()));
		Rate.prompt(context, "recommend", LAUNCHES_UNTIL_PROMPT, R.string.recommend,
				R.string.recommend_message,
				Intent.createChooser(send, context.getString(R.string.recommend)));
	}
}
