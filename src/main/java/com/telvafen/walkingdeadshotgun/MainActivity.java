/*
 * Runs a single-screen shotgun toy. A touch on the fire button plays a shot with animation,
 * vibration and a muzzle flash. While the zombie toggle is on, the touch also counts a kill, shows
 * blood and plays an announcement at set kill counts. Ammunition is two counters whose sum stays
 * at two, so one shot empties the gun until the reload button or a shake of the device moves the
 * count back. Firing arms the shake listener on release and reloading disarms it, while the
 * lifecycle callbacks pause and resume the shaker, the sound pool, the looping ambience player and
 * the banner ad.
 */
package com.telvafen.walkingdeadshotgun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

public class MainActivity extends Activity {
	private AdView adView;
	private InterstitialAd interstitial;
	private ImageView shotgun;
	AudioManager audioManager;
	private ShakeListener mShaker;
	private TextView infoTextView;
	private AnimationDrawable animation;
	private Handler handler = new Handler();
	private Typeface font;
	private ImageView shell, flash, splat;
	private ToggleButton zombie;
	private Vibrator vibr;
	private Bitmap bmp;
	private Button push, reloadButton;
	private MediaPlayer mediaPlayer;
	/**
	 * Rounds in the chamber, either 1 or 0. Each shot moves one from here to reload and each
	 * reload moves them back, so patron + reload stays 2 once onCreate sets both to 1.
	 */
	private int patron = 0;
	/**
	 * Spent rounds waiting to be reloaded; together with patron it always sums to 2.
	 */
	private int reload = 0;
	/**
	 * One more than the kills counted so far: it starts at 1 and the fire handler displays it
	 * before incrementing, so the announcement checks compare against kills + 1.
	 */
	private int frag = 0;
	/**
	 * Item ID of the options menu entry that opens the store search.
	 */
	private final static int MORE = 1;
	private SoundPool soundPool;
	private SparseIntArray soundPoolMap;
	/**
	 * Stream ID of the latest dead-shot sound, paused when a shot is fired with the zombie toggle
	 * off; it stays 0 until the first kill.
	 */
	private int deadShotStream;
	/**
	 * Keys into soundPoolMap, not SoundPool sample IDs; playSound translates a key into its sample
	 * ID.
	 */
	int SHOT = 1;
	int LOAD = 2;
	int DEAD_SHOT = 3;
	int FIRSTBLOOD = 18;
	int HEADSHOT = 19;
	int HATTRICK = 4;
	int RAMPAGE = 5;
	int KILLINGSPREE = 6;
	int DOMINATING = 7;
	int UNSTOPPABLE = 8;
	int ULTRAKILL = 9;
	int EAGLEEYE = 10;
	int OWNAGE = 11;
	int LUDICROUSKILL = 12;
	int HEADHUNTER = 13;
	int WHICKEDSICK = 14;
	int MONSTERKILL = 15;
	int HOLYSHIT = 16;
	int GODLIKE = 17;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		shotgun = (ImageView) findViewById(R.id.shotgun);
		shotgun.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		shell = (ImageView) findViewById(R.id.shell);
		flash = (ImageView) findViewById(R.id.flash);

		splat = (ImageView) findViewById(R.id.splat);
		font = Typeface.createFromAsset(getAssets(), "fonts/armalite.ttf");
		infoTextView = (TextView) findViewById(R.id.frag);
		infoTextView.setTypeface(font);
		push = (Button) findViewById(R.id.push);
		reloadButton = (Button) findViewById(R.id.reload);
		reloadButton.setTypeface(font);
		zombie = (ToggleButton) findViewById(R.id.zombie);
		zombie.setBackgroundResource(R.drawable.zombie);
		zombie.setTextOff("");
		zombie.setTextOn("");
		zombie.setTextColor(Color.TRANSPARENT);

		mShaker = new ShakeListener(this);
		// Get instance of Vibrator from current Context
		vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Routes volume control
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// At most four streams play at once, so when a shot, the dead-shot sound and up to three
		// announcements start together, SoundPool stops one of the playing streams to make room.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new SparseIntArray();

		final Animation shoot = AnimationUtils.loadAnimation(this,
				R.anim.shoot);
		final Animation shell_clip = AnimationUtils.loadAnimation(this,
				R.anim.shell);
		final Animation load = AnimationUtils.loadAnimation(this, R.anim.load);

		shotgun.setImageResource(R.drawable.shotgun);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.shotgun);
		shotgun.setImageBitmap(bmp);

		shell.setImageResource(R.drawable.shell);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.shell);
		shell.setImageBitmap(bmp);

		// SoundPool loads each sample in the background; the sample ID it returns is stored under
		// the key constant so playSound can look it up.
		soundPoolMap.put(SHOT, soundPool.load(this, R.raw.shot, 1));
		soundPoolMap.put(LOAD, soundPool.load(this, R.raw.load, 2));
		soundPoolMap.put(DEAD_SHOT, soundPool.load(this, R.raw.dead_shot, 3));
		soundPoolMap
				.put(FIRSTBLOOD, soundPool.load(this, R.raw.firstblood, 4));
		soundPoolMap.put(HEADSHOT, soundPool.load(this, R.raw.headshot, 5));
		soundPoolMap.put(HATTRICK, soundPool.load(this, R.raw.hattrick, 6));
		soundPoolMap.put(RAMPAGE, soundPool.load(this, R.raw.rampage, 7));
		soundPoolMap.put(KILLINGSPREE,
				soundPool.load(this, R.raw.killingspree, 8));
		soundPoolMap.put(DOMINATING, soundPool.load(this, R.raw.dominating, 9));
		soundPoolMap.put(UNSTOPPABLE,
				soundPool.load(this, R.raw.unstoppable, 10));
		soundPoolMap.put(ULTRAKILL, soundPool.load(this, R.raw.ultrakill, 11));
		soundPoolMap.put(EAGLEEYE, soundPool.load(this, R.raw.eagleeye, 12));
		soundPoolMap.put(OWNAGE, soundPool.load(this, R.raw.ownage, 13));
		soundPoolMap.put(LUDICROUSKILL,
				soundPool.load(this, R.raw.ludicrouskill, 14));
		soundPoolMap.put(HEADHUNTER,
				soundPool.load(this, R.raw.headhunter, 15));
		soundPoolMap.put(WHICKEDSICK,
				soundPool.load(this, R.raw.whickedsick, 16));
		soundPoolMap.put(MONSTERKILL,
				soundPool.load(this, R.raw.monsterkill, 17));
		soundPoolMap.put(HOLYSHIT, soundPool.load(this, R.raw.holyshit, 18));
		soundPoolMap.put(GODLIKE, soundPool.load(this, R.raw.godlike, 19));

		// Starts loaded: one round chambered, one spent, kill counter at its base of 1. The shaker
		// is paused here but resumed in onStart, so a shake can reload from the first start.
		patron = 1;
		reload = 1;
		frag = 1;
		mShaker.pause();
		push.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motion) {
				switch (motion.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// An empty gun only disables the button and skips the shot. Example: after one
					// shot patron is 0 and reload 2, so a second press lands here.
					if (patron == 0) {
						push.setEnabled(false);
					} else {
						patron--;
						reload++;
						playSound(SHOT);
						shotgun.startAnimation(shoot);
						vibr.vibrate(100);
						// The flash frame animation runs on the background and is cleared after 70
						// ms; the blood splat below works the same way with 202 ms.
						flash.setBackgroundResource(R.anim.flash);
						animation = (AnimationDrawable) flash.getBackground();
						animation.start();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								flash.setBackgroundResource(R.drawable.empty);

							}

						}, 70);
						shell.startAnimation(shell_clip);
						// A kill is counted only while the zombie toggle is on; the text shows
						// frag before it is incremented, so the first kill shows 1.
						if (zombie.isChecked()) {
							infoTextView.setText("Frags :  "
									+ Integer.toString(frag));
							deadShotStream = playSound(DEAD_SHOT);
							splat.setBackgroundResource(R.anim.blood);
							animation = (AnimationDrawable) splat
									.getBackground();
							animation.start();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									splat.setBackgroundResource(R.drawable.empty);

								}

							}, 202);

							// After the increment frag is kills + 1, so the third kill gives frag
							// 4 and plays HATTRICK; any value not listed plays no announcement.
							frag++;

							if (frag == 2) {
								playSound(FIRSTBLOOD);
							} else {
								if (frag == 3) {
									playSound(HEADSHOT);
								} else {
									if (frag == 4) {
										playSound(HATTRICK);
									} else {
										if (frag == 8) {
											playSound(RAMPAGE);
										} else {
											if (frag == 11) {
												playSound(KILLINGSPREE);
											} else {
												if (frag == 16) {
													playSound(DOMINATING);
												} else {
													if (frag == 21) {
														playSound(UNSTOPPABLE);
													} else {
														if (frag == 26) {
															playSound(ULTRAKILL);
														} else {
															if (frag == 31) {
																playSound(EAGLEEYE);
															} else {
																if (frag == 36) {
																	playSound(OWNAGE);
																} else {
																	if (frag == 41) {
																		playSound(LUDICROUSKILL);
																	} else {
																		if (frag == 46) {
																			playSound(HEADHUNTER);
																		} else {
																			if (frag == 61) {
																				playSound(WHICKEDSICK);
																			} else {
																				if (frag == 51) {
																					playSound(MONSTERKILL);
																				} else {
																					if (frag == 76) {
																						playSound(HOLYSHIT);
																					} else {
																						if (frag == 91) {
																							playSound(HEADSHOT);
																						} else {
																							if (frag == 101) {
																								playSound(GODLIKE);
																							} else {
																								if (frag == 151) {
																									playSound(MONSTERKILL);
																								} else {
																									if (frag == 201) {
																										playSound(GODLIKE);
																									} else {
																										if (frag == 301) {
																											playSound(HOLYSHIT);
																										} else {
																											if (frag == 401) {
																												playSound(UNSTOPPABLE);
																											} else {
																												// From 501 on, two or three announcements start in
																												// the same call and overlap.
																												if (frag == 501) {
																													playSound(HOLYSHIT);
																													playSound(MONSTERKILL);
																												} else {
																													if (frag == 751) {
																														playSound(HOLYSHIT);
																														playSound(UNSTOPPABLE);
																														playSound(MONSTERKILL);
																													} else {
																														if (frag == 1001) {
																															playSound(MONSTERKILL);
																															playSound(HOLYSHIT);
																															playSound(GODLIKE);
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}

														}
													}
												}
											}
										}
									}
								}
							}

						} else {

							// With the toggle off, a shot silences the last dead-shot sound
							// instead of counting a kill.
							soundPool.pause(deadShotStream);

						}

					}

					break;
				// Releasing the fire button arms shake-to-reload and enables the reload button,
				// whether or not a round was fired.
				case MotionEvent.ACTION_UP:
					mShaker.resume();
					reloadButton.setEnabled(true);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own press handling
				// still runs.
				return false;
			}

		});

		reloadButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Moves spent rounds back until patron is no smaller than reload; with the sum
					// at 2, 0/2 becomes 1/1 in one step and 1/1 is left as is.
					while (patron < reload) {
						reload--;
						patron++;
					}

					playSound(LOAD);
					shotgun.startAnimation(load);
					shell.startAnimation(load);
					vibr.vibrate(27);
					// Reloading disarms the shake listener and swaps which button is enabled until
					// the next release of the fire button.
					mShaker.pause();
					push.setEnabled(true);
					reloadButton.setEnabled(false);

				// ACTION_DOWN falls through into default, which only breaks.
				default:
					break;
				}

				return false;
			}
		});

		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {

				// Same reload as the reload button's ACTION_DOWN; keep the two in step when
				// changing either.
				while (patron < reload) {
					reload--;
					patron++;
				}

				playSound(LOAD);
				shotgun.startAnimation(load);
				shell.startAnimation(load);
				vibr.vibrate(27);
				mShaker.pause();
				push.setEnabled(true);
				reloadButton.setEnabled(false);

			}

		});

		zombie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle state has already flipped when onClick runs, so checked means zombies
				// were just turned on.
				if (zombie.isChecked()) {
					mediaPlayer.start();
					zombie.setBackgroundResource(R.drawable.zombie);
				} else {
					mediaPlayer.pause();
					zombie.setBackgroundResource(R.drawable.no_zombie);
				}
			}

		});

		// create the Media Player
		mediaPlayer = MediaPlayer.create(this, R.raw.ambience);
		// Once the player reports it is prepared, the ambience is set to loop and started if the
		// zombie toggle is on.
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.setLooping(true);
				if (zombie.isChecked()) {
					mediaPlayer.start();
				}
			}
		});


		Rate.app_launched(this);
		Recommend.app_launched(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-arms shake reload and resumes the streams paused by autoPause; the ambience restarts
		// only if the toggle is on.
		mShaker.resume();
		soundPool.autoResume();
		if (mediaPlayer != null && zombie.isChecked()) {
			mediaPlayer.start();
		}

	}

	@Override
	public void onResume() {
		// The banner is resumed before the superclass call, the reverse of onPause.
		adView.resume();
		super.onResume();

	}

	@Override
	public void onPause() {
		// Everything paused here is resumed by onStart or onResume.
		super.onPause();
		mShaker.pause();
		soundPool.autoPause();
		mediaPlayer.pause();
		adView.pause();
	}

	@Override
	public void onStop() {
		super.onStop();
		mShaker.pause();
		soundPool.autoPause();
		// Unlike pause, stop leaves the player needing a prepare before it can start again.
		mediaPlayer.stop();
		vibr.cancel();
		System.gc();

	}

	@Override
	public void onRestart() {
		super.onRestart();
		mShaker.resume();
		// onStop stopped the ambience; it must be prepared again before onStart plays it.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		vibr.cancel();
		mShaker.pause();

		// Frees the sound pool first, then the bitmap, the ambience player and the ad view; bmp
		// refers to the shell bitmap decoded last in onCreate.
		soundPool.unload(SHOT);
		soundPool.unload(LOAD);
		soundPool.unload(FIRSTBLOOD);
		soundPool.unload(HEADSHOT);
		soundPool.unload(HATTRICK);
		soundPool.unload(RAMPAGE);
		soundPool.unload(KILLINGSPREE);
		soundPool.unload(DOMINATING);
		soundPool.unload(UNSTOPPABLE);
		soundPool.unload(ULTRAKILL);
		soundPool.unload(EAGLEEYE);
		soundPool.unload(OWNAGE);
		soundPool.unload(LUDICROUSKILL);
		soundPool.unload(HEADHUNTER);
		soundPool.unload(WHICKEDSICK);
		soundPool.unload(MONSTERKILL);
		soundPool.unload(HOLYSHIT);
		soundPool.unload(GODLIKE);

		soundPool.release();
		bmp.recycle();
		bmp = null;
		mediaPlayer.release();
		mediaPlayer = null;
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity and then shows the interstitial if it has loaded; the key is
		// still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.gc();
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Plays the sample stored under the key at the music stream's current volume level for both
	 * channels, priority 1, no loop and normal rate. It returns the stream ID from SoundPool,
	 * which the caller may keep to pause that stream later.
	 */
	public int playSound(int sound) {
		float streamVolumeCurrent = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		return soundPool.play(soundPoolMap.get(sound), streamVolumeCurrent,
				streamVolumeCurrent, 1, 0, 1f);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the single More Apps entry under ID MORE.
		menu.add(1, MORE, 1, "More Apps").setIcon(
				android.R.drawable.ic_menu_search);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case MORE:
			// Opens the store search through ACTION_VIEW; every other item goes to the default
			// handling.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22Example%20Studio%22"));
			startActivity(intent);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

}
