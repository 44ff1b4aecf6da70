/*
 * Checks RotationButton's geometry on a 200 by 200 knob centred at (200, 300). Touch angles grow
 * clockwise from straight up, and two distances from the centre decide where a finger can grab and
 * where it still counts.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotationButtonTest {

	private static RotationButton button() {
		RotationButton button = new RotationButton(RuntimeEnvironment.getApplication());
		// The layout spans x 100 to 300 and y 200 to 400, which puts the centre at (200, 300).
		button.layout(100, 200, 300, 400);
		button.init(100);
		return button;
	}

	@Test
	public void touchAngleGrowsClockwiseFromStraightUp() {
		RotationButton button = button();
		// Straight right of centre is PI / 2. Straight up gives 2 PI, not 0.
		assertEquals(Math.PI / 2, button.getTouchAngle(new Point(250, 300)), 1e-5);
		assertEquals(Math.PI, button.getTouchAngle(new Point(200, 350)), 1e-5);
		assertEquals(3 * Math.PI / 2, button.getTouchAngle(new Point(150, 300)), 1e-5);
		assertEquals(2 * Math.PI, button.getTouchAngle(new Point(200, 250)), 1e-5);
	}

	@Test
	public void touchAndSensitivityRadii() {
		// init(100): inner radius 16, touch radius 80, sensitivity radius 120, around (200, 300)
		RotationButton button = button();
		// 10 pixels out is inside the inner radius of 16, so it can't be touched.
		assertFalse(button.isTouchable(210, 300));
		assertTrue(button.isTouchable(270, 300));
		// 90 pixels is past the touch radius of 80.
		assertFalse(button.isTouchable(290, 300));
		assertTrue(button.isSensitive(310, 300));
		// 130 pixels is past the sensitivity radius of 120.
		assertFalse(button.isSensitive(330, 300));
		// A point inside the inner radius isn't sensitive either.
		assertFalse(button.isSensitive(210, 300));

		button.init(100, 0f);
		// With 0 as the second argument, even a point 1 pixel from the centre can be touched.
		assertTrue(button.isTouchable(201, 300));
	}
}
