/*
 * Starts the activity under Robolectric on a landscape screen 800dp wide and checks the laid-out
 * result: manifest orientation, table width, visible and measured controls, a view named body_5,
 * and the static glass bitmap matching its width.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest {

	@Test
	public void startShowsTableGlassKnobsGearAndBanner() throws Exception {
		ShakeAndEtchActivity activity = Robolectric.setupActivity(ShakeAndEtchActivity.class);
		// Reads the orientation declared in the manifest, not the current one.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getPackageManager()
				.getActivityInfo(activity.getComponentName(), 0).screenOrientation);

		GameTable table = (GameTable) activity.findViewById(R.id.gameTable);
		// At Robolectric's default medium density, 800dp equals 800 pixels.
		assertEquals(800, table.getWidth());
		for (int id : new int[] { R.id.rotLeft, R.id.rotRight, R.id.gearButton, R.id.adBanner }) {
			View view = table.findViewById(id);
			// Requires every ancestor visible and a completed layout.
			assertTrue(view.isShown() && view.getWidth() > 0);
		}
		// getIdentifier returns 0 for an unknown name, which finds no view and fails.
		assertNotNull(table.findViewById(
				activity.getResources().getIdentifier("body_5", "id", activity.getPackageName())));
		assertNotNull(GameTable.glass.getBitmap());
		assertEquals(GameTable.glass.getWidth(), GameTable.glass.getBitmap().getWidth());
	}
}
