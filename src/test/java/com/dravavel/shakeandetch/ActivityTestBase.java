package com.dravavel.shakeandetch;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the activity in landscape as Robolectric does and drives it as a user would: turning
 * knobs, tapping dialog buttons, reading the glass and the toasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class ActivityTestBase {
	protected ActivityController<ShakeAndEtchActivity> controller;
	protected ShakeAndEtchActivity activity;
	protected GameTable table;

	@Before
	public void startActivity() {
		// setup() runs the activity through create, start, resume and making it visible.
		controller = Robolectric.buildActivity(ShakeAndEtchActivity.class).setup();
		activity = controller.get();
		// The table is a static of the activity and is read once the activity is up.
		table = ShakeAndEtchActivity.gameTable;
		// The glass surface is static and would keep the drawing of an earlier test
		GameTable.glass.clear(true);
		// Runs posted work, such as layout, before the test starts.
		idle();
	}

	@After
	public void resetZoom() {
		// Zoom is static; resetting it keeps a test that changes size from leaking into the next.
		GameTable.zoom = GameTable.ZOOM_NORMAL;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns a knob by the given angle (radians, clockwise) with one finger on its ring. */
	void turn(View knob, double angle) {
		// At 0.3 of the width the finger stays on the ring, away from the center.
		double radius = knob.getWidth() * 0.3;
		// Moves of at most 0.3 rad each: a half turn (π) takes ceil(10.47) = 11 moves; an angle of
		// 0 sends only down and up.
		int steps = (int) Math.ceil(Math.abs(angle) / 0.3);
		touch(MotionEvent.ACTION_DOWN, ring(knob, radius, 0));
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, ring(knob, radius, angle * i / steps));
		}
		touch(MotionEvent.ACTION_UP, ring(knob, radius, angle));
	}

	/** A point at the given angle from straight up, clockwise, around the knob's center. */
	static float[] ring(View knob, double radius, double angle) {
		// Screen y grows downward, so the cosine is subtracted to start straight up.
		return new float[] { (float) ((knob.getLeft() + knob.getRight()) / 2 + radius * Math.sin(angle)),
				(float) ((knob.getTop() + knob.getBottom()) / 2 - radius * Math.cos(angle)) };
	}

	void touch(int action, float[] point) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, point[0], point[1], 0);
		table.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Dark pixels on the glass away from the needle: the etched line. */
	static int etched() {
		Bitmap glass = GameTable.glass.getBitmap();
		int count = 0;
		for (int x = 0; x < glass.getWidth(); x++) {
			for (int y = 0; y < glass.getHeight(); y++) {
				int pixel = glass.getPixel(x, y);
				// Counts opaque, dark pixels; pixels within 6 px of the needle are left out so the
				// needle itself is not counted.
				if (Color.alpha(pixel) > 128 && Color.red(pixel) < 60
						&& Math.hypot(x - Glass.needle.x, y - Glass.needle.y) > 6) {
					count++;
				}
			}
		}
		return count;
	}

	DialogFragment dialog(String tag) {
		// Idling first commits pending fragment transactions, so a dialog just opened or closed is
		// found or gone.
		idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	void click(String tag, int id) {
		dialog(tag).getDialog().findViewById(id).performClick();
		idle();
	}

	String toast() {
		// Only the latest toast, so an older one with the same text can still match.
		return ShadowToast.getTextOfLatestToast();
	}
}
