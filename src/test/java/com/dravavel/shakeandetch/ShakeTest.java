package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.animation.Animation;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShakeTest extends ActivityTestBase {
	private final List<Long> shakes = new ArrayList<Long>();
	private Animation lastAnimation;

	/** Feeds accelerometer samples 50 ms apart, strong and weak in turn, or only calm ones. */
	private void samples(int count, boolean strong) throws InterruptedException {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < count; i++) {
			// 30 on the even samples against gravity (about 9.81) makes a strong, alternating
			// swing; calm samples hold at gravity.
			float z = strong && i % 2 == 0 ? 30f : SensorManager.GRAVITY_EARTH;
			// Timestamps are only the index; the real 50 ms sleeps give the timing checked below.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { 0, 0, z }).setTimestamp(i).build());
			// Each shake starts a new animation of the table
			if (table.getAnimation() != lastAnimation) {
				lastAnimation = table.getAnimation();
				// Wall-clock time of each new animation.
				shakes.add(Calendar.getInstance().getTimeInMillis());
			}
			Thread.sleep(50);
		}
	}

	@Test
	public void shakingClearsTheGlass() throws Exception {
		turn(table.buttonL, Math.PI);
		assertTrue(etched() > 0);

		samples(16, true);
		// The glass is clear within 3 s of looper time after the shaking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, etched());
	}

	@Test
	public void shakesNeedHalfASecondOfShakingAndComeAtMostEvery200ms() throws Exception {
		// A single spike is not a shake
		samples(1, true);
		// 14 calm samples, about 700 ms, settle back to still.
		samples(14, false);
		assertEquals(0, shakes.size());

		long start = Calendar.getInstance().getTimeInMillis();
		samples(40, true);
		long end = Calendar.getInstance().getTimeInMillis();
		// 40 samples take about 2 s, enough for at least 3 shakes.
		assertTrue(shakes.size() >= 3);
		// The first shake comes no sooner than 500 ms of shaking.
		assertTrue(shakes.get(0) - start >= 500);
		// At most one shake in each 200 ms
		assertTrue(shakes.size() <= (end - start) / 200 + 1);

		// Calm again: back to still, and the next shaking waits its half second again
		samples(30, false);
		int count = shakes.size();
		// 8 strong samples, about 400 ms, fall short of the 500 ms needed.
		samples(8, true);
		assertEquals(count, shakes.size());
	}
}
