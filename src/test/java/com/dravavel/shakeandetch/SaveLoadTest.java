/*
 * Checks saving and loading through the menu dialogs and through the static saver. A save needs a
 * name and a location picked in the file list, and it writes a zip with save.xml and glass.png.
 * Loading from the list or from the autosave brings back the needle and the line. A save made at
 * another zoom lays out the table again first. Saves from another screen width, files that are not
 * zips and zips without save.xml are refused with a toast. Each test starts with a drawings folder
 * holding a subfolder and a text file, so the list has known contents.
 */
package com.dravavel.shakeandetch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class SaveLoadTest extends ActivityTestBase {
	private static final String SAVE = "fragment_save";
	private static final String LOAD = "fragment_load";
	private File drawings;
	/**
	 * x and line are set by saveALine so a later load can be checked against them.
	 */
	private float x;
	private int line;

	@Before
	public void makeFolders() throws Exception {
		drawings = new File(Environment.getExternalStorageDirectory(), "drawings");
		new File(drawings, "old").mkdirs();
		// An empty text file, listed when saving but left out of the list of .etch files when
		// loading.
		new FileOutputStream(new File(drawings, "note.txt")).close();
	}

	private void menu(int button) {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click("fragment_menu", button);
	}

	private EditText field(int id) {
		return (EditText) dialog(SAVE).getDialog().findViewById(id);
	}

	/** Picks an entry of the file list now shown, by its text. */
	private void pick(String name) {
		// The item is clicked by its label's index in the latest AlertDialog. An unknown label
		// gives index -1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(listed()).indexOf(name));
		idle();
	}

	/** Etches a line and saves it as drawings/a.etch, keeping the needle's x and the line. */
	private void saveALine() {
		turn(table.buttonL, Math.PI);
		x = Glass.needle.x;
		line = etched();
		// The save goes straight through the saver and skips the dialog.
		ShakeAndEtchActivity.saver.save(drawings.getPath(), "a.etch");
	}

	private Object[] listed() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
	}

	@Test
	public void saveAsksForANameAndALocationPickedInTheList() throws Exception {
		turn(table.buttonL, Math.PI);
		menu(R.id.btn_save_dialog);

		// The name field starts empty, so the first save fails on the name.
		click(SAVE, R.id.btn_save);
		assertEquals(activity.getString(R.string.e_empty_name), toast());
		field(R.id.txt_file_name).setText("sketch");
		// An empty location fails even with a name set.
		field(R.id.txt_file_location).setText("");
		click(SAVE, R.id.btn_save);
		assertEquals(activity.getString(R.string.e_location), toast());

		// Tapping the location field opens the file list with its directory button.
		field(R.id.txt_file_location).performClick();
		idle();
		pick("drawings/");
		// Unfiltered and sorted, so every file and folder is shown.
		assertArrayEquals(new String[] { "..", "note.txt", "old/" }, listed());
		// The positive button takes the directory now shown as the location.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(drawings.getPath(), field(R.id.txt_file_location).getText().toString());

		click(SAVE, R.id.btn_save);
		// The name "sketch" is saved as "sketch.etch".
		ZipFile zip = new ZipFile(new File(drawings, "sketch.etch"));
		assertNotNull(zip.getEntry("save.xml"));
		assertNotNull(zip.getEntry("glass.png"));
		zip.close();
	}

	@Test
	public void loadRestoresAFileChosenInTheList() {
		saveALine();
		// Clearing means the line checked later can only come from the file.
		GameTable.glass.clear(true);

		menu(R.id.btn_load_dialog);
		click(LOAD, R.id.btn_load);
		pick("drawings/");
		// The load list shows only .etch files, so note.txt is left out.
		assertArrayEquals(new String[] { "..", "a.etch", "old/" }, listed());
		pick("a.etch");
		// The needle returns to the exact saved x.
		assertEquals(x, Glass.needle.x, 0f);
		assertEquals(line, etched());
		// The glass that was replaced went to the autosave first
		assertTrue(new File(activity.getFilesDir(), "autosave.etch").exists());
	}

	@Test
	public void loadRestoresTheAutosave() {
		turn(table.buttonR, Math.PI);
		int line = etched();
		// The autosave is written to the activity's files directory, not to drawings.
		ShakeAndEtchActivity.saver.autoSave();
		GameTable.glass.clear(true);

		menu(R.id.btn_load_dialog);
		click(LOAD, R.id.btn_autosave);
		assertEquals(activity.getString(R.string.i_autoloaded), toast());
		assertEquals(line, etched());
	}

	@Test
	public void loadingASaveOfAnotherSizeRelaysTheTableFirst() {
		saveALine();
		menu(R.id.btn_settings);
		click("fragment_settings", R.id.btn_zout);
		// Zooming out changes the glass from 536 to 416 pixels wide, so the save's layout no
		// longer matches.
		assertEquals(416, GameTable.glass.getWidth());

		ShakeAndEtchActivity.saver.load(new File(drawings, "a.etch"));
		idle();
		// The saved zoom of 1 and its 536-pixel glass are restored before the drawing is put back.
		assertEquals(1f, GameTable.zoom, 0f);
		assertEquals(536, GameTable.glass.getWidth());
		assertEquals(x, Glass.needle.x, 0f);
		assertEquals(line, etched());
	}

	@Test
	public void loadRefusesSavesOfAnotherScreenAndBadFiles() throws Exception {
		saveALine();
		GameTable.glass.clear(true);

		// The same drawing, saved on a wider screen
		ZipFile saved = new ZipFile(new File(drawings, "a.etch"));
		// The \A delimiter makes next() read the whole entry at once.
		String xml = new Scanner(saved.getInputStream(saved.getEntry("save.xml"))).useDelimiter("\\A").next();
		ZipOutputStream wider = new ZipOutputStream(new FileOutputStream(new File(drawings, "wide.etch")));
		wider.putNextEntry(new ZipEntry("save.xml"));
		// Only the saved display width changes, from 800 to 1000. The glass image is copied
		// unchanged.
		wider.write(xml.replace("<display width=\"800\"", "<display width=\"1000\"").getBytes());
		wider.putNextEntry(new ZipEntry("glass.png"));
		InputStream png = saved.getInputStream(saved.getEntry("glass.png"));
		wider.write(png.readAllBytes());
		wider.close();
		saved.close();
		ShakeAndEtchActivity.saver.load(new File(drawings, "wide.etch"));
		assertEquals(activity.getString(R.string.e_loading_incompatible), toast());
		// A refused save leaves the glass as it was.
		assertEquals(0, etched());

		// The reset keeps the last toast from being mistaken for a new one.
		ShadowToast.reset();
		// A text file is not a zip and can't be read.
		ShakeAndEtchActivity.saver.load(new File(drawings, "note.txt"));
		assertEquals(activity.getString(R.string.e_loading), toast());

		// A zip without save.xml
		ShadowToast.reset();
		// Closing a fresh stream writes a zip with no entries.
		new ZipOutputStream(new FileOutputStream(new File(drawings, "empty.etch"))).close();
		ShakeAndEtchActivity.saver.load(new File(drawings, "empty.etch"));
		assertEquals(activity.getString(R.string.e_loading), toast());
		assertEquals(0, etched());
	}
}
