/*
 * Shakes the phone under Robolectric by registering an accelerometer and sending one strong
 * reading to ShakeActivity's listeners. The shake must post the location to the shake endpoint and
 * fill the KeywordsFlow with dish words. Tapping a word must open the order check showing that
 * dish.
 */
package com.torrator.waimai.app.shake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;
import com.torrator.waimai.app.view.KeywordsFlow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class ShakeTest extends JobTest {
	@Test
	public void shakeShowsDishesAndAWordOrdersIt() throws Exception {
		located();
		ShadowSensorManager sm = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sm.addSensor(acc);
		ShakeActivity a = open(ShakeActivity.class, new Intent());
		KeywordsFlow words = (KeywordsFlow) a.findViewById(R.id.frameLayout1);
		// The flow is empty until a shake.
		assertEquals(0, words.getChildCount());
		// The readings are 20, 15 and 9.8 on x, y and z. Only z matches gravity at rest, so x and
		// y carry the shake.
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 20, 15, 9.8f }).build());
		waitFor(() -> words.getChildCount() > 0);
		assertEquals("116.3", last("/app/shake/v2.ld").get("longitude"));
		TextView w = (TextView) words.getChildAt(0);
		w.performClick();
		Activity o = next(a);
		assertTrue(o instanceof OrderInfoActivity);
		waitFor(() -> texts(o).contains(w.getText()));
	}
}
