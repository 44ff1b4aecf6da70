/*
 * Checks sharing from the menu. A JPEG screenshot of the whole table is written to the external
 * cache and sent with an ACTION_SEND intent started for a result. The cached file is deleted once
 * that result comes back.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class ShareTest extends ActivityTestBase {

	@Test
	public void shareSendsAScreenshotAndDeletesTheCachedFileAfterwards() throws Exception {
		turn(table.buttonL, Math.PI);
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click("fragment_menu", R.id.btn_share);

		// This is the file the share writes and later removes.
		File cached = new File(activity.getExternalCacheDir(), "shake-and-etch.jpg");
		assertTrue(cached.length() > 0);
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		// The result comes back to the activity under request code 20.
		assertEquals(20, share.requestCode);
		assertEquals(Intent.ACTION_SEND, share.intent.getAction());
		assertEquals("image/jpeg", share.intent.getType());
		// The image is read back through its content URI and must match the table's size.
		Uri image = share.intent.getParcelableExtra(Intent.EXTRA_STREAM);
		Bitmap screenshot = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(image));
		assertEquals(table.getWidth(), screenshot.getWidth());
		assertEquals(table.getHeight(), screenshot.getHeight());
		// The title is drawn in the top border, over the red table
		int title = screenshot.getPixel(screenshot.getWidth() / 2, GameTable.topBorder / 2);
		assertTrue(Color.blue(title) > 180);

		// Delivering RESULT_OK for the share intent triggers the clean-up, after which the file
		// must be gone.
		shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
		assertFalse(cached.exists());
	}
}
