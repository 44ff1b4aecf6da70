/*
 * Checks ColorManipulator's hue change on colours and on bitmaps. The hue is replaced while alpha,
 * saturation and value stay. Hues above 360 wrap and a negative hue leaves the colour as it was.
 * The masked form recolours only pixels that are white in the mask and lie in the border bands.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorManipulatorTest {
	/**
	 * The alpha of 200 lets the test see that alpha is kept.
	 */
	private static final int RED = Color.argb(200, 180, 15, 8);

	private static float hue(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[0];
	}

	@Test
	public void hueIsReplacedWrappedOrLeftAlone() {
		int green = ColorManipulator.changeHue(RED, 120);
		assertEquals(120f, hue(green), 0.5f);
		assertEquals(200, Color.alpha(green));
		float[] before = new float[3];
		float[] after = new float[3];
		Color.colorToHSV(RED, before);
		Color.colorToHSV(green, after);
		assertEquals(before[1], after[1], 0.01f);
		assertEquals(before[2], after[2], 0.01f);

		// 400 degrees wraps to 40 (400 - 360).
		assertEquals(40f, hue(ColorManipulator.changeHue(RED, 400)), 0.5f);
		assertEquals(hue(ColorManipulator.changeHue(RED, 0)), hue(ColorManipulator.changeHue(RED, 360)), 0.5f);
		// A negative hue returns the input colour unchanged.
		assertEquals(RED, ColorManipulator.changeHue(RED, -1));
		// Alpha is dropped, so 0xFF987840 becomes "#987840".
		assertEquals("#987840", ColorManipulator.colorToHex(0xFF987840));
	}

	@Test
	public void aMaskedImageChangesOnlyWhereTheMaskIsWhiteInItsBorderBands() {
		Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		image.eraseColor(RED);
		Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		mask.eraseColor(Color.WHITE);
		// This black pixel sits in the north band, so it must stay red while the rest of the band
		// turns.
		mask.setPixel(50, 0, Color.BLACK);
		ColorManipulator.changeHue(image, mask, 240);

		// The bands are 2 pixels wide at 100 pixels: north, south, west and east
		for (int[] p : new int[][] { { 0, 0 }, { 50, 1 }, { 50, 98 }, { 99, 99 }, { 1, 50 }, { 98, 50 } }) {
			assertEquals(240f, hue(image.getPixel(p[0], p[1])), 0.5f);
		}
		// (50, 0) is masked black. The other points lie just inside the bands, such as row 2 and
		// row 97 of 100.
		for (int[] p : new int[][] { { 50, 0 }, { 50, 2 }, { 50, 97 }, { 2, 50 }, { 97, 50 } }) {
			assertEquals(RED, image.getPixel(p[0], p[1]));
		}

		// Under 50 pixels a side the bands are empty
		Bitmap small = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		small.eraseColor(RED);
		// The first 40 by 40 pixels of the all-white mask, so only the image size rules out the
		// change.
		ColorManipulator.changeHue(small, Bitmap.createBitmap(mask, 0, 0, 40, 40), 240);
		assertEquals(RED, small.getPixel(0, 0));

		// Without a mask the whole bitmap is recoloured, even under 50 pixels a side.
		ColorManipulator.changeHue(small, 240);
		assertEquals(240f, hue(small.getPixel(20, 20)), 0.5f);
	}
}
