/*
 * Turns accelerometer readings into shake callbacks by comparing each reading with the one before
 * it. A change that is large enough calls the registered listener, unless it comes within the
 * quiet time after the last reported shake. The constructor registers at once, so readings are
 * taken before any listener is set, but no shake is reported or timed until one is. stop() and
 * start() pause and resume listening, and stop() drops the stored reading.
 */
package com.xs.zybce.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports shakes of the device from the accelerometer. Listening starts in the constructor;
 * start() resumes it after stop(). Sensor callbacks, and so onShake, run on the UI thread.
 */
public class ShakeListener implements SensorEventListener {
	/** Change of acceleration (m/s²) between two readings that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 15f;
	/** Further shakes within this time (ms) are not reported again. */
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private OnShakeListener mOnShakeListener;
	private boolean mHasLast = false;
	private float mLastX, mLastY, mLastZ;
	private long mLastShakeTime = 0;

	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		start();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	public void start() {
		// Without an accelerometer registerListener returns false and nothing is reported.
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
		// The first reading after a restart has nothing to compare with.
		mHasLast = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The first reading after construction or stop() only sets the baseline.
		if (mHasLast) {
			float dx = x - mLastX;
			float dy = y - mLastY;
			float dz = z - mLastZ;
			long now = System.currentTimeMillis();
			// A shake is the length of the change between two consecutive readings: from (0, 0,
			// 9.8) to (12, 0, -1) it is sqrt(144 + 116.64) ≈ 16.1, above 15. Only a reported shake
			// moves mLastShakeTime, so the one-second window counts from the last onShake call,
			// and starting from 0 the first shake always passes it.
			if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD
					&& now - mLastShakeTime > SHAKE_INTERVAL && mOnShakeListener != null) {
				mLastShakeTime = now;
				mOnShakeListener.onShake();
			}
		}
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		mHasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
