/*
 * Checks XMLParser against the static Saver fields. buildXML writes the device, layout, glass and
 * needle state, and readXML stores each tag's values back into those fields. A tag missing from
 * the XML leaves its field as it was, and XML with a DOCTYPE throws SAXException.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Build;

import org.junit.Test;
import org.xml.sax.SAXException;

public class SaveXmlTest extends ActivityTestBase {

	@Test
	public void theSaveXmlIsReadBackIntoTheSaverFields() throws Exception {
		// Turning both knobs moves the needle off its start, so the cursor values are not trivial.
		turn(table.buttonL, 1);
		turn(table.buttonR, 2);
		XMLParser parser = new XMLParser(activity);
		String xml = parser.buildXML("layout.png", "glass.png");
		// These fields are zeroed so the values asserted below must come from readXML.
		Saver.sDeviceModel = "";
		Saver.sDeviceDisplayWidth = Saver.sLayoutWidth = Saver.sGlassWidth = Saver.sGlassMargin = 0;
		Saver.sCursorX = Saver.sCursorY = Saver.sLayoutZoom = 0;
		parser.readXML(xml);

		assertEquals(1, Saver.sAppVersion);
		assertEquals(1, Saver.sSaveVersion);
		assertEquals(Build.MANUFACTURER, Saver.sDeviceManufacturer);
		assertEquals(Build.MODEL, Saver.sDeviceModel);
		assertEquals(Build.VERSION.SDK_INT, Saver.sDeviceOsVersion);
		// 800 by 480 at density 1 comes from the base test qualifiers.
		assertEquals(800, Saver.sDeviceDisplayWidth);
		assertEquals(480, Saver.sDeviceDisplayHeight);
		assertEquals(1f, Saver.sDeviceDisplayDensity, 0f);
		assertEquals(800, Saver.sLayoutWidth);
		assertEquals(480, Saver.sLayoutHeight);
		assertEquals(1f, Saver.sLayoutZoom, 0f);
		assertEquals(Glass.powderColor, Saver.sGlassArgb);
		assertEquals(GameTable.glass.getWidth(), Saver.sGlassWidth);
		assertEquals(GameTable.glass.getHeight(), Saver.sGlassHeight);
		assertEquals(GameTable.glass.getLeft(), Saver.sGlassLeft);
		assertEquals(GameTable.glass.getTop(), Saver.sGlassTop);
		assertEquals(GameTable.glassMargin, Saver.sGlassMargin);
		assertEquals("glass.png", Saver.sGlassFileName);
		assertEquals(Glass.needle.x, Saver.sCursorX, 0f);
		assertEquals(Glass.needle.y, Saver.sCursorY, 0f);
		assertEquals(Glass.needleRadius, Saver.sCursorWidth, 0f);
	}

	@Test
	public void aTagMissingFromASaveLeavesItsFieldAndADoctypeIsRefused() throws Exception {
		XMLParser parser = new XMLParser(activity);
		// 7 marks the field so it can be seen to survive a read that has no cursor tag.
		Saver.sCursorX = 7;
		// Only the save version is present, and it is the only field read.
		parser.readXML("<shake-and-etch><meta><save version=\"2\"/></meta></shake-and-etch>");
		assertEquals(2, Saver.sSaveVersion);
		assertEquals(7f, Saver.sCursorX, 0f);

		try {
			// A DOCTYPE with an entity must throw, and fail() runs if it does not.
			parser.readXML("<!DOCTYPE shake-and-etch [<!ENTITY e \"x\">]><shake-and-etch/>");
			fail();
		} catch (SAXException expected) {
		}
	}
}
