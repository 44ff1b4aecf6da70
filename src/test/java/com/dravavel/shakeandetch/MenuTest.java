/*
 * Checks how the menu opens and what two of its routes do. The gear opens it on the finger's
 * release or once a turn passes about a quarter circle, and the menu key opens it too. Clear
 * autosaves and wipes the glass once its shake has run. A dialog opened from the menu blocks the
 * knobs until it is cancelled.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

public class MenuTest extends ActivityTestBase {
	private static final String MENU = "fragment_menu";

	/**
	 * dialog() returns null once the fragment is gone, so null is checked before reading the
	 * dialog.
	 */
	private boolean menuShown() {
		return dialog(MENU) != null && dialog(MENU).getDialog().isShowing();
	}

	private void closeMenu() {
		click(MENU, R.id.btn_cancel);
		assertNull(dialog(MENU));
	}

	@Test
	public void gearTapQuarterTurnAndMenuKeyOpenTheMenu() {
		double radius = table.gearButton.getWidth() * 0.3;
		touch(MotionEvent.ACTION_DOWN, ring(table.gearButton, radius, 0));
		// A touch down alone opens nothing.
		assertNull(dialog(MENU));
		touch(MotionEvent.ACTION_UP, ring(table.gearButton, radius, 0));
		assertTrue(menuShown());
		closeMenu();

		touch(MotionEvent.ACTION_DOWN, ring(table.gearButton, radius, 0.3));
		touch(MotionEvent.ACTION_MOVE, ring(table.gearButton, radius, 1.1));
		// From 0.3 to 1.1 radians is 0.8, under a quarter turn, so the menu stays closed.
		assertNull(dialog(MENU));
		touch(MotionEvent.ACTION_MOVE, ring(table.gearButton, radius, 1.9));
		// At 1.9 radians the turn is 1.6, just past PI / 2, and the menu opens without a release.
		assertTrue(menuShown());
		closeMenu();

		// true means the activity handled the menu key.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(menuShown());
	}

	@Test
	public void clearAutosavesThenShakesTheGlassClean() {
		File autosave = new File(activity.getFilesDir(), "autosave.etch");
		turn(table.buttonR, Math.PI);
		assertTrue(etched() > 0);

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click(MENU, R.id.btn_clear);
		// A non-empty autosave shows the drawing was stored before the glass is cleared.
		assertTrue(autosave.length() > 0);
		assertEquals(activity.getString(R.string.i_autosaved), toast());
		// The clock is moved on 3 s so the delayed clearing runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, etched());
	}

	@Test
	public void theKnobsStayStillUnderTheDialogThatTheMenuOpens() {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click(MENU, R.id.btn_load_dialog);
		assertTrue(dialog("fragment_load").getDialog().isShowing());
		turn(table.buttonL, Math.PI);
		// The load dialog is still open, so the turn must etch nothing.
		assertEquals(0, etched());

		click("fragment_load", R.id.btn_cancel);
		turn(table.buttonL, Math.PI);
		assertTrue(etched() > 0);
	}
}
