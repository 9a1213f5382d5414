/*
 * Turns accelerometer readings into a single onShake call. onSensorChanged compares each reading
 * with the previous one, counts strong changes that follow each other closely, fires once the
 * count is reached, and then starts over. resume and pause add and remove the listener at the
 * SensorManager. setOnShakeListener must be called before a strong shake arrives, because onShake
 * is called on the field directly.
 */
package com.telvafen.walkingdeadshotgun;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while resumed and calls onShake once the phone is shaken: several
 * quick, strong changes of acceleration in a row.
 */
public class ShakeListener implements SensorEventListener {
	/** Change of acceleration, summed over the three axes in m/s², that counts as a jolt. */
	private static final float FORCE_THRESHOLD = 15f;
	/** Longest gap between two jolts of one shake, in nanoseconds (sensor event time). */
	private static final long TIME_THRESHOLD = 300000000L;
	/** Jolts that make a shake. */
	private static final int SHAKE_COUNT = 3;

	public interface OnShakeListener {
		void onShake();
	}

	private final SensorManager sensorManager;
	private OnShakeListener shakeListener;
	private float lastX, lastY, lastZ;
	private long lastJolt;
	private int jolts;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		shakeListener = listener;
	}

	public void resume() {
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The last values start at 0, so the first reading at rest is compared with zeros: with
		// 9.8 on z alone the change is 9.8, which is below 15.
		float change = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
		lastX = x;
		lastY = y;
		lastZ = z;
		if (change < FORCE_THRESHOLD) {
			return;
		}
		// Jolts at 0.1 s, 0.2 s and 0.3 s are 100 ms apart, within 300 ms, so the count goes 1, 2,
		// 3 and fires. A gap over 300 ms starts again at 1.
		jolts = event.timestamp - lastJolt <= TIME_THRESHOLD ? jolts + 1 : 1;
		lastJolt = event.timestamp;
		if (jolts >= SHAKE_COUNT) {
			// Resetting the count means the next shake needs three new jolts.
			jolts = 0;
			shakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
