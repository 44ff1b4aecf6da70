/*
 * Drives the two knobs and checks the needle. The left knob moves it along x and the right knob
 * along y, with a clockwise right turn moving it up. Each turn vibrates and etches a black line,
 * and the needle stays within the glass padding.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import org.junit.Test;

public class EtchTest extends ActivityTestBase {

	@Test
	public void knobsMoveTheNeedleAndEtchALine() {
		float startX = Glass.needle.x;
		float startY = Glass.needle.y;
		// A full knob turn moves the needle a quarter of the glass height. On a glass 240 pixels
		// high a turn is 60 pixels, so the half turn of PI is 30.
		float pixelsPerTurn = (float) (GameTable.glass.getHeight() / 4.0);

		turn(table.buttonL, Math.PI);
		assertEquals(startX + pixelsPerTurn / 2, Glass.needle.x, 1f);
		assertEquals(startY, Glass.needle.y, 0f);
		// The turn vibrates for 10 ms.
		assertEquals(10, shadowOf(activity.vibrator).getMilliseconds());

		turn(table.buttonR, Math.PI);
		assertEquals(startY - pixelsPerTurn / 2, Glass.needle.y, 1f);
		// The line runs from the start to the right, then up
		int black = Color.BLACK;
		assertEquals(black, GameTable.glass.getBitmap().getPixel((int) startX + 10, (int) startY));
		assertEquals(black, GameTable.glass.getBitmap().getPixel((int) Glass.needle.x, (int) startY - 10));
		// The pixel behind the start is still transparent, so the line runs only where the needle
		// went.
		assertEquals(0, GameTable.glass.getBitmap().getPixel((int) startX - 10, (int) startY));
		assertTrue(ActivityTestBase.etched() > 0);
	}

	@Test
	public void theNeedleStopsAtTheGlassEdges() {
		int width = GameTable.glass.getWidth();
		int height = GameTable.glass.getHeight();
		// -40 radians is more than six turns, far past the glass, so x must clamp at the padding.
		turn(table.buttonL, -40);
		assertEquals(Glass.padding, Glass.needle.x, 0.01f);
		// 80 radians swings the needle right across to the far edge.
		turn(table.buttonL, 80);
		assertEquals(width - Glass.padding, Glass.needle.x, 0.01f);
		turn(table.buttonR, 40);
		assertEquals(Glass.padding, Glass.needle.y, 0.01f);
		turn(table.buttonR, -80);
		assertEquals(height - Glass.padding, Glass.needle.y, 0.01f);
		// Turning back moves away from the edge at once
		turn(table.buttonR, 1);
		// One radian back moves the needle more than 5 pixels off the edge, so no turning is
		// stored up past the clamp.
		assertTrue(Glass.needle.y < height - Glass.padding - 5);
	}
}
