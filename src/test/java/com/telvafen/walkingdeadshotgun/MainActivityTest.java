/*
 * Drives MainActivity under Robolectric through its lifecycle, touches, clicks, sensor events and
 * keys, and checks the results through shadows and through private fields read by name. Before
 * each test, launch registers a fake accelerometer, sets up the activity and drains the main
 * looper. The tests rest on the game's flow: firing disables the trigger, releasing it arms reload
 * and the shake listener, and reloading restores one round and disarms both.
 */
package com.telvafen.walkingdeadshotgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// What the device supplies: the media file's info and an accelerometer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// The sensor is added before setup, so the default accelerometer exists by the time the
		// activity asks for it.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs the tasks the launch posted to the main thread, so asynchronous work such as
		// preparing the ambience is done before any test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Reads a private field by reflection. Renaming a field in MainActivity breaks tests only at
	 * run time, and a wrong type fails with a ClassCastException at the caller's assignment.
	 */
	private <T> T field(String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private boolean played(int sound) {
		// Plays are matched by raw resource id and accumulate until clearPlayed, so a false result
		// means the sound was not played since the last clear.
		return shadowOf((SoundPool) field("soundPool")).wasResourcePlayed(sound);
	}

	private void clearPlayed() {
		shadowOf((SoundPool) field("soundPool")).clearPlayed();
	}

	private void touch(int id, int action) {
		// The event lands at the view's origin, with both times 0.
		view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Fires, releases and reloads: one kill while the zombie toggle is checked. */
	private void shootAndReload() {
		// Reload is armed only after fire is released, so the UP must come before reload's DOWN.
		touch(R.id.push, MotionEvent.ACTION_DOWN);
		touch(R.id.push, MotionEvent.ACTION_UP);
		touch(R.id.reload, MotionEvent.ACTION_DOWN);
	}

	/** Shoots the round, touches fire again with none left, and releases it. */
	private void emptyAndRelease() {
		touch(R.id.push, MotionEvent.ACTION_DOWN);
		touch(R.id.push, MotionEvent.ACTION_DOWN);
		touch(R.id.push, MotionEvent.ACTION_UP);
	}

	private boolean shakerArmed() {
		return shadowOf(sensorManager()).hasListener(field("mShaker"));
	}

	/**
	 * x alternates strength, 0, strength, 0 at 100 ms steps while z holds 9.8. With 20, the
	 * changes are 20 or more, so three jolts arrive within 300 ms and one shake fires. With 4, the
	 * first change is at most 13.8 and the rest are 4, all below 15.
	 */
	private void shake(float strength) {
		for (int i = 1; i <= 4; i++) {
			shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
					sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					new float[] {i % 2 * strength, 0, 9.8f})
					.setTimestamp(i * 100000000L).build());
		}
	}

	@Test
	public void launchLoadsTheScreenSoundsAdsAndCountsThePrompts() {
		assertTrue(((ImageView) view(R.id.shotgun)).getDrawable() instanceof BitmapDrawable);
		assertEquals(field("font"), ((TextView) view(R.id.frag)).getTypeface());
		// This must equal the number of sounds MainActivity loads.
		assertEquals(19, ((SparseIntArray) field("soundPoolMap")).size());
		assertTrue(field("mediaPlayer") != null);
		// The single child is the stub's "Ad" bar, showing that loadAd ran once.
		assertEquals(1, ((ViewGroup) view(R.id.adView)).getChildCount());
		// The stub reports loaded as soon as loadAd is called.
		assertTrue(((InterstitialAd) field("interstitial")).isLoaded());
		// One launch stores 1 in each prompt's file, below both thresholds, so no dialog shows.
		assertEquals(1, activity.getSharedPreferences("rate", 0).getInt("launch_count", 0));
		assertEquals(1, activity.getSharedPreferences("recommend", 0).getInt("launch_count", 0));
	}

	@Test
	public void fireShootsOnceThenIsDisabled() {
		touch(R.id.push, MotionEvent.ACTION_DOWN);
		assertTrue(played(R.raw.shot));
		assertTrue(view(R.id.shotgun).getAnimation() != null);
		assertTrue(view(R.id.shell).getAnimation() != null);
		assertEquals(100, shadowOf((Vibrator) field("vibr")).getMilliseconds());
		assertTrue(view(R.id.flash).getBackground() instanceof AnimationDrawable);
		// idleFor advances the main looper's clock by 70 ms and runs the tasks due by then; the
		// flash animation must be removed within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
		assertFalse(view(R.id.flash).getBackground() instanceof AnimationDrawable);

		clearPlayed();
		touch(R.id.push, MotionEvent.ACTION_DOWN);
		assertFalse(view(R.id.push).isEnabled());
		assertFalse(played(R.raw.shot));
	}

	@Test
	public void checkedZombieCountsKillsWithMilestones() {
		shootAndReload();
		assertEquals("Frags :  1", ((TextView) view(R.id.frag)).getText().toString());
		assertTrue(played(R.raw.dead_shot));
		assertTrue(played(R.raw.firstblood));
		assertTrue(view(R.id.splat).getBackground() instanceof AnimationDrawable);
		// 202 ms must be enough for the splat animation to be removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(202));
		assertFalse(view(R.id.splat).getBackground() instanceof AnimationDrawable);

		shootAndReload();
		assertTrue(played(R.raw.headshot));
		shootAndReload();
		assertTrue(played(R.raw.hattrick));
		// Kills 4 to 6. Nothing has been cleared, so the check below proves rampage was not played
		// on any earlier kill and comes with the seventh.
		for (int kill = 4; kill < 7; kill++) {
			shootAndReload();
		}
		assertFalse(played(R.raw.rampage));
		shootAndReload();
		assertTrue(played(R.raw.rampage));
		assertEquals("Frags :  7", ((TextView) view(R.id.frag)).getText().toString());

		// Unchecks the zombie toggle, so the next kill is not counted. The clear follows it so the
		// dead_shot check covers only the new shot.
		view(R.id.zombie).performClick();
		clearPlayed();
		shootAndReload();
		assertEquals("Frags :  7", ((TextView) view(R.id.frag)).getText().toString());
		assertFalse(played(R.raw.dead_shot));
	}

	@Test
	public void releaseArmsReloadAndShake() {
		// Before any release, reload is disabled and the shaker is not registered.
		touch(R.id.reload, MotionEvent.ACTION_DOWN);
		assertFalse(view(R.id.reload).isEnabled());
		assertFalse(shakerArmed());
		touch(R.id.push, MotionEvent.ACTION_DOWN);
		touch(R.id.push, MotionEvent.ACTION_UP);
		assertTrue(view(R.id.reload).isEnabled());
		assertTrue(shakerArmed());
	}

	@Test
	public void reloadButtonRestoresOneRound() {
		emptyAndRelease();
		touch(R.id.reload, MotionEvent.ACTION_DOWN);
		assertTrue(played(R.raw.load));
		// Reloading vibrates for 27 ms, compared with 100 ms for firing.
		assertEquals(27, shadowOf((Vibrator) field("vibr")).getMilliseconds());
		assertTrue(view(R.id.push).isEnabled());
		assertFalse(view(R.id.reload).isEnabled());
		assertFalse(shakerArmed());
	}

	@Test
	public void shakeReloadsOnceArmedAndGentleMovesDoNot() {
		emptyAndRelease();
		// With strength 4, no change reaches 15, so reload stays armed.
		shake(4);
		assertFalse(played(R.raw.load));
		assertTrue(view(R.id.reload).isEnabled());

		shake(20);
		assertTrue(played(R.raw.load));
		assertTrue(view(R.id.push).isEnabled());
		assertFalse(view(R.id.reload).isEnabled());
		clearPlayed();
		// Reload has already unregistered the shaker, so this shake is not delivered.
		shake(20);
		assertFalse(played(R.raw.load));
	}

	@Test
	public void zombieTogglePausesAndPlaysTheAmbience() {
		// The toggle starts checked, so the first click turns the ambience off.
		view(R.id.zombie).performClick();
		assertFalse(((MediaPlayer) field("mediaPlayer")).isPlaying());
		assertEquals(R.drawable.no_zombie,
				shadowOf(view(R.id.zombie).getBackground()).getCreatedFromResId());
		view(R.id.zombie).performClick();
		assertTrue(((MediaPlayer) field("mediaPlayer")).isPlaying());
		assertEquals(R.drawable.zombie,
				shadowOf(view(R.id.zombie).getBackground()).getCreatedFromResId());
	}

	@Test
	public void preparedAmbienceLoopsAndPlays() {
		MediaPlayer ambience = field("mediaPlayer");
		assertTrue(ambience.isLooping());
		assertTrue(ambience.isPlaying());
	}

	@Test
	public void comingBackResumesTheAmbienceOnlyWithTheZombieToggleOn() {
		MediaPlayer ambience = field("mediaPlayer");
		// Idling after resume lets posted work run before the player is checked.
		controller.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ambience.isPlaying());
		view(R.id.zombie).performClick();
		controller.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ambience.isPlaying());
		view(R.id.zombie).performClick();
		assertTrue(ambience.isPlaying());
	}

	@Test
	public void moreAppsOpensTheStoreSearch() {
		assertEquals("More Apps", shadowOf(activity).getOptionsMenu().findItem(1).getTitle());
		shadowOf(activity).clickMenuItem(1);
		// %22 and %20 are the URL-encoded quote mark and space.
		assertEquals("market://search?q=pub:%22Example%20Studio%22",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backFinishesAndShowsTheInterstitial() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// The stub interstitial shows itself as a Toast reading "Ad".
		assertEquals("Ad", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingSilencesAndClosingReleases() {
		MediaPlayer ambience = field("mediaPlayer");
		ImageView shell = view(R.id.shell);
		controller.pause();
		assertFalse(ambience.isPlaying());
		assertFalse(shakerArmed());
		controller.stop();
		assertTrue(shadowOf((Vibrator) field("vibr")).isCancelled());
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ambience).getState());
		assertNull(field("mediaPlayer"));
		// The shell view was fetched before destroy so the same drawable can be checked once
		// destroy has run.
		assertTrue(((BitmapDrawable) shell.getDrawable()).getBitmap().isRecycled());
		// The stub's destroy does nothing, so an empty banner means the activity removed its
		// children.
		assertEquals(0, ((ViewGroup) view(R.id.adView)).getChildCount());
	}
}
