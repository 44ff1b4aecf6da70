package com.dravavel.shakeandetch;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Replaces the hue of colors and bitmaps while keeping each pixel's saturation, value and alpha.
 */
public class ColorManipulator {
	
	/**
	 * Fraction of height and width forming each masked border band; at 1000 px that is 20 px.
	 */
	private static final float MASKED_MARGIN = 0.02f;
	
	public static int changeHue(int color, int h) {	
		int finalColor = color;
		// A negative hue leaves the color unchanged.
		if (h >= 0) { // do so iff valid hue is given
			// 360 itself is kept and equals hue 0; 400 becomes 40.
			if (h > 360) h %= 360;
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv); // get HSV
			hsv[0] = h; // replace hue
			finalColor = Color.HSVToColor(Color.alpha(color), hsv); // create new
																	// color
		}

		return finalColor;
	}

	public static void changeHue(Bitmap bitmap, int h) {
		changeHue(bitmap, h, bitmap.getWidth(), bitmap.getHeight());
	}

	public static void changeHue(Bitmap bitmap, Bitmap mask, int h) {
		changeHue(bitmap, mask, h, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Processes one row at a time so only a single row buffer of w ints is held.
	 */
	private static void changeHue(Bitmap bitmap, int h, int w, int l) {
		if (bitmap != null && h >= 0) { // proceed iff valid hue is given
			if (h > 360)
				h %= 360;
			int offset = 0;
			int stride = w;
			int[] rowPixels = new int[w];
			float[] hsv = new float[3];
			int pixel;
			for (int i = 0; i < l; i++) {
				bitmap.getPixels(rowPixels, offset, stride, 0, i, w, 1);
				for (int j = 0; j < w; j++) {
					pixel = rowPixels[j];
					Color.colorToHSV(pixel, hsv); // get HSV which contains the
													// hue in the first element
					hsv[0] = h; // replace hue
					rowPixels[j] = Color.HSVToColor(Color.alpha(pixel), hsv); // create
																				// new
																				// color
																				// with
																				// the same
																				// alpha
																				// and
																				// the new
																				// hue
				}
				bitmap.setPixels(rowPixels, offset, stride, 0, i, w, 1); // put
																			// the
																			// pixels
																			// back
			}
		}
	}
	
	/**
	 * Recolors only white mask pixels inside four border bands: north and south rows across the
	 * full width, then west and east columns over the rows between them, so corners are handled
	 * once.
	 */
	private static void changeHue(Bitmap bitmap, Bitmap mask, int h, int w, int l) {
		if (bitmap != null && mask != null && h >= 0) { // proceed iff valid hue is given
			if (h > 360)
				h %= 360;
			float[] hsv = new float[3];
			int pixel;
		
			// Truncated to whole pixels; a side shorter than 50 px gives a zero margin and that
			// band is skipped.
			int northMargin = (int) (l * MASKED_MARGIN);
			int southMargin = (int) (l * MASKED_MARGIN);
			int westMargin = (int) (w * MASKED_MARGIN);
			int eastMargin = (int) (w * MASKED_MARGIN);
			int offset = 0;
			int stride = w;
			int[] fill = new int[w];
			int[] fillmask = new int[w];
			for (int i = 0; i < northMargin; i++) {
				bitmap.getPixels(fill, offset, stride, 0, i, w, 1);
				mask.getPixels(fillmask, offset, stride, 0, i, w, 1);
				for (int j = 0; j < w; j++)
					if (fillmask[j] == Color.WHITE) {
						pixel = fill[j];
						Color.colorToHSV(pixel, hsv); // get HSV which contains the
														// hue in the first element
						hsv[0] = h; // replace hue
						fill[j] = Color.HSVToColor(Color.alpha(pixel), hsv); // create
																					// new
																					// color
																					// with
																					// the same
																					// alpha
																					// and
																					// the new
																					// hue
					}
				bitmap.setPixels(fill, offset, stride, 0, i, w, 1); // put
																		// the
																		// pixels
																		// back
			}
			fill = new int[w];
			fillmask = new int[w];
			offset = 0;
			stride = w;
			for (int i = 0; i < southMargin; i++) {
				// The south band starts at l - northMargin, which is correct only because both
				// vertical margins are equal.
				bitmap.getPixels(fill, offset, stride, 0, l - northMargin + i, w, 1);
				mask.getPixels(fillmask, offset, stride, 0, l - northMargin + i, w, 1);
				for (int j = 0; j < w; j++)
					if (fillmask[j] == Color.WHITE) {
						pixel = fill[j];
						Color.colorToHSV(pixel, hsv); // get HSV which contains the
														// hue in the first element
						hsv[0] = h; // replace hue
						fill[j] = Color.HSVToColor(Color.alpha(pixel), hsv); // create
																					// new
																					// color
																					// with
																					// the same
																					// alpha
																					// and
																					// the new
																					// hue
					}
				bitmap.setPixels(fill, offset, stride, 0, l - northMargin + i, w, 1); // put
																							// the
																							// pixels
																							// back
			}
			// Row buffers are resized to the band width because getPixels and setPixels need a
			// stride of at least the requested width.
			fill = new int[westMargin];
			fillmask = new int[westMargin];
			offset = 0;
			stride = westMargin;
			for (int i = 0; i < l - northMargin - southMargin; i++) {
				bitmap.getPixels(fill, offset, stride, 0, northMargin + i, westMargin, 1);
				mask.getPixels(fillmask, offset, stride, 0, northMargin + i, westMargin, 1);
				for (int j = 0; j < westMargin; j++)
					if (fillmask[j] == Color.WHITE) {
						pixel = fill[j];
						Color.colorToHSV(pixel, hsv); // get HSV which contains the
														// hue in the first element
						hsv[0] = h; // replace hue
						fill[j] = Color.HSVToColor(Color.alpha(pixel), hsv); // create
																					// new
																					// color
																					// with
																					// the same
																					// alpha
																					// and
																					// the new
																					// hue
					}
				bitmap.setPixels(fill, offset, stride, 0, northMargin + i, westMargin, 1); // put
																									// the
																									// pixels
																									// back
			}
			fill = new int[eastMargin];
			fillmask = new int[eastMargin];
			offset = 0;
			stride = eastMargin;
			for (int i = 0; i < l - northMargin - southMargin; i++) {
				// The east band starts eastMargin pixels from the right edge.
				bitmap.getPixels(fill, offset, stride, w - eastMargin,
						northMargin + i, eastMargin, 1);
				mask.getPixels(fillmask, offset, stride, w - eastMargin,
						northMargin + i, eastMargin, 1);
				for (int j = 0; j < eastMargin; j++)
					if (fillmask[j] == Color.WHITE) {
						pixel = fill[j];
						Color.colorToHSV(pixel, hsv); // get HSV which contains the
														// hue in the first element
						hsv[0] = h; // replace hue
						fill[j] = Color.HSVToColor(Color.alpha(pixel), hsv); // create
																					// new
																					// color
																					// with
																					// the same
																					// alpha
																					// and
																					// the new
																					// hue
					}
				bitmap.setPixels(fill, offset, stride, w - eastMargin,
						northMargin + i, eastMargin, 1); // put
															// the
															// pixels
															// back
			}
		}
	}

	/**
	 * Drops the alpha byte and keeps six hex digits of RGB, e.g. 0xFF987840 gives "#987840".
	 */
	public static String colorToHex(int color) {
		return String.format("#%06X", (0xFFFFFF & color));
	}
}
