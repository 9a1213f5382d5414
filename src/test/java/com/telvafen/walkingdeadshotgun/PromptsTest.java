/*
 * Runs MainActivity several times within one test. SharedPreferences persist between those
 * instances, so each launch advances both the Rate and Recommend counters. launch returns the
 * title of the dialog that this launch showed, and answer clicks a button and idles the looper so
 * its preference writes and started activity are done before the next check.
 */
package com.telvafen.walkingdeadshotgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Rate and Recommend prompts, over launches of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
	private MainActivity activity;

	@Before
	public void mediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Launches the app and returns the title of the prompt it shows, or null. */
	private String launch() {
		// Without the reset, a dialog from an earlier launch would still be the latest, and a
		// launch that shows none would not return null.
		ShadowAlertDialog.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rateAsksAtItsLaunchAndNoMoreOnceRated() {
		// Rate asks at launch 3 and Recommend at launch 5, so launches 1 and 2 show nothing.
		assertNull(launch());
		assertNull(launch());
		assertEquals("Rate", launch());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The store URI is built from the package name.
		assertEquals("market://details?id=com.telvafen.walkingdeadshotgun",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(launch());
	}

	@Test
	public void recommendSendsTheStoreLinkThroughAChooser() {
		// Rate is never answered, so it asks again at launches 3 and 4; at launch 5, Recommend
		// also asks and is the latest dialog.
		for (int i = 0; i < 4; i++) {
			launch();
		}
		assertEquals("Recommend", launch());
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the original send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.contains("details?id=com.telvafen.walkingdeadshotgun"));
	}

	@Test
	public void laterAsksAgainAfterTheCount() {
		launch();
		launch();
		assertEquals("Rate", launch());
		// Later resets Rate's count, so launch 4 shows nothing (Rate at 1, Recommend at 4). Launch
		// 5 brings Recommend, which No, thanks stops, and launch 6 brings Rate's count to 3.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertNull(launch());
		assertEquals("Recommend", launch());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Rate", launch());
	}
}
