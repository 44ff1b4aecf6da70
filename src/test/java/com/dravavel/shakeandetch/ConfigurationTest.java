/*
 * Checks that a configuration change to a wider landscape screen keeps the same activity and lays
 * out the table, glass and knobs again.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConfigurationTest extends ActivityTestBase {

	@Test
	public void aConfigurationChangeInLandscapeRelaysTheTable() {
		// Moves from the base 800 by 480 qualifiers to 900 by 500.
		RuntimeEnvironment.setQualifiers("w900dp-h500dp-land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle();

		assertSame(activity, controller.get());
		assertEquals(900, table.getWidth());
		// These are the expected glass sizes for the 900 by 500 layout.
		assertEquals(636, GameTable.glass.getWidth());
		assertEquals(250, GameTable.glass.getBitmap().getHeight());
		// The right knob stays 10 pixels from the table's right edge.
		assertEquals(900 - 10 - table.buttonR.getWidth(), table.buttonR.getLeft());
		// The banner of the first layout gives way to the new one
		assertEquals(1, table.banner.getChildCount());
	}
}
