package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;

public class EtchTest extends ActivityTestBase {

	@Test
	public void knobsMoveTheNeedleAndEtchALine() {
		float startX = Glass.needle.x;
		float startY = Glass.needle.y;
		float pixelsPerTurn = (float) (GameTable.glass.getHeight() / 4.0);

		turn(table.buttonL, Math.PI);
		assertEquals(startX + pixelsPerTurn / 2, Glass.needle.x, 1f);
		assertEquals(startY, Glass.needle.y, 0f);
		assertEquals(10, shadowOf(activity.vibrator).getMilliseconds());

		turn(table.buttonR, Math.PI);
		assertEquals(startY - pixelsPerTurn / 2, Glass.needle.y, 1f);
		// The line runs from the start to the right, then up
		int black = Color.BLACK;
		assertEquals(black, GameTable.glass.getBitmap().getPixel((int) startX + 10, (int) startY));
		assertEquals(black, GameTable.glass.getBitmap().getPixel((int) Glass.needle.x, (int) startY - 10));
		assertEquals(0, GameTable.glass.getBitmap().getPixel((int) startX - 10, (int) startY));
		assertTrue(ActivityTestBase.etched() > 0);
	}
}
