/*
 * Turns accelerometer readings into shake callbacks. The listener registers itself on construction
 * and compares each reading with the previous one. It calls the listener when the change exceeds
 * the threshold and at least a second has passed since the last shake. stop must be called to
 * unregister, and start registers again.
 */
package com.torrator.waimai.app.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测: 创建后即监听加速度传感器
 */
public class ShakeListener implements SensorEventListener {
	// 相邻两次读数的加速度变化超过此值(m/s²)算作摇晃
	private static final float SHAKE_THRESHOLD = 15f;
	// 两次摇晃之间的最短间隔(毫秒)
	private static final long MIN_INTERVAL = 1000;
	private SensorManager mSensorManager;
	private OnShakeListener mOnShakeListener;
	// 初值为手机平放静止时的读数
	private float mLastX, mLastY, mLastZ = SensorManager.GRAVITY_EARTH;
	/**
	 * Starting at minus the interval lets the first shake pass the time check even when
	 * elapsedRealtime is small.
	 */
	private long mLastShake = -MIN_INTERVAL;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Example: a previous reading of (0, 0, 9.8) and a new one of (12, 0, 0) give a change of
		// sqrt(144 + 96.04), about 15.5. That is above 15, so it counts as a shake.
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - mLastX, dy = y - mLastY, dz = z - mLastZ;
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		long now = SystemClock.elapsedRealtime();
		if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD
				&& now - mLastShake >= MIN_INTERVAL && mOnShakeListener != null) {
			mLastShake = now;
			mOnShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
