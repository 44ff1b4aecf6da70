/*
 * Checks the close dialog that the back key opens. Cancel closes it without saving. Rate autosaves
 * and starts a market view of the app, or shows an error toast when no activity can take it. Exit
 * autosaves and finishes the activity.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;

import java.io.File;

public class CloseTest extends ActivityTestBase {
	private static final String CLOSE = "fragment_close";

	/**
	 * Only a key-down is sent. The assertion makes sure every step starts from an open close
	 * dialog.
	 */
	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog(CLOSE).getDialog().isShowing());
	}

	@Test
	public void backOffersExitRateAndCancel() {
		File autosave = new File(activity.getFilesDir(), "autosave.etch");

		back();
		click(CLOSE, R.id.btn_cancel);
		assertNull(dialog(CLOSE));
		// Cancel must not write the autosave.
		assertFalse(autosave.exists());
		turn(table.buttonL, Math.PI);
		// The etched line gives the later autosaves something to store.
		assertTrue(etched() > 0);

		back();
		click(CLOSE, R.id.btn_rate);
		assertTrue(autosave.exists());
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.dravavel.shakeandetch", store.getDataString());

		// Without an app store the rating gives its toast
		shadowOf(activity.getApplication()).checkActivities(true);
		back();
		click(CLOSE, R.id.btn_rate);
		assertEquals(activity.getString(R.string.e_rating), toast());

		// Deleting the autosave proves that the exit writes it anew.
		autosave.delete();
		back();
		click(CLOSE, R.id.btn_exit);
		assertTrue(autosave.exists());
		assertTrue(activity.isFinishing());
	}
}
