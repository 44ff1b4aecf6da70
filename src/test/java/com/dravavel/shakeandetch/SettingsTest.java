/*
 * Checks the settings dialog. Each size button sets a zoom, lays out the table again and clears
 * the glass after an autosave. The vibration buttons turn the knob vibration off and on. The
 * colour slider recolours the nine table images and the banner on a worker thread while the table
 * is hidden.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

public class SettingsTest extends ActivityTestBase {
	private static final String SETTINGS = "fragment_settings";

	private View openSettings() {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click("fragment_menu", R.id.btn_settings);
		// The root view of the settings dialog lets callers find any of its controls.
		return dialog(SETTINGS).getDialog().findViewById(R.id.seekBarHue).getRootView();
	}

	@Test
	public void eachSizeRelaysTheTableAndClearsTheGlassAfterAnAutosave() {
		File autosave = new File(activity.getFilesDir(), "autosave.etch");
		// These are parallel arrays. Button i gives zooms[i] and glassWidths[i], so zoom out gives
		// 1.5 and 416 pixels, zoom in 2/3 and 616, and normal 1 and 536.
		int[] buttons = { R.id.btn_zout, R.id.btn_zin, R.id.btn_znormal };
		float[] zooms = { 1.5f, 2f / 3f, 1f };
		int[] glassWidths = { 416, 616, 536 };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh line each round makes the clearing visible.
			turn(table.buttonL, Math.PI);
			assertTrue(etched() > 0);
			// Deleting the autosave makes each round prove that a new one was written.
			autosave.delete();

			openSettings();
			click(SETTINGS, buttons[i]);
			assertEquals(zooms[i], GameTable.zoom, 0f);
			assertEquals(glassWidths[i], GameTable.glass.getWidth());
			// The bitmap is replaced too, not only the view.
			assertEquals(glassWidths[i], GameTable.glass.getBitmap().getWidth());
			assertEquals(0, etched());
			assertTrue(autosave.exists());
			// Reopening the dialog shows the current size as selected.
			assertTrue(openSettings().findViewById(buttons[i]).isSelected());
			click(SETTINGS, R.id.btn_cancel);
		}
	}

	@Test
	public void vibrationOffAndOn() {
		openSettings();
		click(SETTINGS, R.id.btn_vibration_disabled);
		turn(table.buttonL, Math.PI);
		// With vibration off the turn still etches but vibrates for 0 ms.
		assertEquals(0, shadowOf(activity.vibrator).getMilliseconds());
		assertTrue(etched() > 0);

		assertTrue(openSettings().findViewById(R.id.btn_vibration_disabled).isSelected());
		click(SETTINGS, R.id.btn_vibration_enabled);
		turn(table.buttonL, Math.PI);
		// With vibration back on, a turn vibrates for 10 ms.
		assertEquals(10, shadowOf(activity.vibrator).getMilliseconds());
	}

	@Test
	public void tableColourRecoloursTheNineImagesAndShowsTheTableAgain() throws InterruptedException {
		View settings = openSettings();
		((SeekBar) settings.findViewById(R.id.seekBarHue)).setProgress(60);
		settings.findViewById(R.id.viewColor).performClick();
		// The table stays hidden while the images are recoloured.
		assertEquals(View.INVISIBLE, table.getVisibility());

		assertTableHue(240f);

		// Touching the slider and letting go where it stands takes the hue it shows (180 at 0)
		SeekBar slider = (SeekBar) openSettings().findViewById(R.id.seekBarHue);
		shadowOf(slider).getOnSeekBarChangeListener().onStartTrackingTouch(slider);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		assertTableHue(180f);
	}

	/**
	 * Waits in real time, as the recolouring runs on its own thread, then checks the nine table
	 * images and the banner.
	 */
	private void assertTableHue(float hue) throws InterruptedException {
		// This waits at most 3000 rounds of 10 ms of real sleep. Each round also idles the main
		// looper so results posted from the worker thread can run.
		for (int i = 0; i < 3000 && table.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertEquals(View.VISIBLE, table.getVisibility());
		float[] hsv = new float[3];
		for (int i = 1; i <= 9; i++) {
			// The nine images are found by their names, body_1 to body_9.
			View body = table.findViewById(activity.getResources().getIdentifier("body_" + i, "id",
					activity.getPackageName()));
			BitmapDrawable image = (BitmapDrawable) body.getBackground();
			// Each image's top-left pixel must carry the hue, within 1 degree.
			Color.colorToHSV(image.getBitmap().getPixel(0, 0), hsv);
			assertEquals(hue, hsv[0], 1f);
		}
		// The banner's first child is checked as well.
		Color.colorToHSV(((ColorDrawable) table.banner.getChildAt(0).getBackground()).getColor(), hsv);
		assertEquals(hue, hsv[0], 1f);
	}
}
