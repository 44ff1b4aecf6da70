/*
 * Saves and restores a drawing as a zip archive holding an XML description and a PNG of the glass
 * bitmap, either at a chosen path or, for autosave, in the app's private files directory. Saving
 * builds the XML through the parser, compresses the glass to PNG in memory, then writes both
 * entries. Loading reads both entries, parses the XML, refuses saves from a different device or
 * display, and either applies the bitmap at once or, when the saved zoom differs, re-lays out and
 * applies it later in onGlassResized. Failures are shown as toasts and reported as a false result.
 */
package com.dravavel.shakeandetch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Saver implements GameEvents {
	private final static String autosaveName = "autosave";
	public final static String extension = ".etch";
	private final static String xmlFileName = "save.xml";
	private final static String layoutFileName = "layout.png";
	private final static String glassFileName = "glass.png";
	
	/**
	 * Static save metadata; load calls parser.readXML before checkSaveCompatibility, the zoom test
	 * and checkGlassSize read these values.
	 */
	public static int sDeviceOsVersion, sAppVersion, sSaveVersion,
					sDeviceDisplayWidth, sDeviceDisplayHeight;
	public static float sDeviceDisplayDensity;
	
	public static String sDeviceManufacturer = "", sDeviceModel = "";
	
	public static int sLayoutWidth, sLayoutHeight;
	public static float sLayoutZoom;
	
	public static int	sGlassLeft, sGlassTop, sGlassWidth, sGlassHeight, sGlassMargin,
						sGlassArgb;
	public static float sCursorX, sCursorY, sCursorWidth;
	public static String sGlassFileName = "";
	
	/**
	 * True only while a load waits for the relayout it triggered; onGlassResized clears it.
	 */
	private boolean loadPending = false;
	/**
	 * Keeps the decoded glass between load and onGlassResized when applying it is deferred.
	 */
	private Bitmap loadedGlassBitmap = null;
	private XMLParser parser;
	private String lastPath = "", lastFileName = "";
	
	private static ShakeAndEtchActivity activity;
	
	public Saver(ShakeAndEtchActivity act) {
		activity = act;
		parser = new XMLParser(activity);
	}
	
	public String getLastPath() {
		// Falls back to the external storage root until a named save or a file load has recorded a
		// path.
		return lastPath!="" ? lastPath : Environment.getExternalStorageDirectory().getPath();
	}
	
	public String getLastFileName() {
		return lastFileName;
	}
	
	/**
	 * Writes save.xml first and glass.png second; any exception during building or writing yields
	 * a toast and false.
	 */
	public boolean save(String path, String zipFileName) {
		String xml;
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		ZipEntry xmlEntry;
		ZipEntry pngEntry;
		boolean ok = true;
		
		try {
			xml = parser.buildXML(layoutFileName, glassFileName);
			baos = new ByteArrayOutputStream();
			
			Bitmap bitmap = GameTable.glass.getBitmap();
			// PNG is lossless, so the quality value 100 has no effect on the pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			
			fos = new FileOutputStream(new File(path, zipFileName));
			zos = new ZipOutputStream(fos);
			
			xmlEntry = new ZipEntry(xmlFileName);
			zos.putNextEntry(xmlEntry);
			zos.write(xml.getBytes());
			zos.closeEntry();
			
			pngEntry = new ZipEntry(glassFileName);
			zos.putNextEntry(pngEntry);
			zos.write(baos.toByteArray());
			zos.closeEntry();
		} catch (Throwable e) {
			Toast.makeText(activity, R.string.e_saving, Toast.LENGTH_SHORT).show();
			ok = false;
		}
		finally {
			if (baos != null) try {
					baos.close();
				} catch (Throwable e) {
					Toast.makeText(activity, R.string.e_saving, Toast.LENGTH_SHORT).show();
				}
			if (zos != null) try {
					// Closing the zip stream finishes the archive and also closes the underlying
					// file stream.
					zos.close();
				} catch (Throwable e) {
					Toast.makeText(activity, R.string.e_saving, Toast.LENGTH_SHORT).show();
				}
		}
		
		return ok;
	}
	
	/**
	 * Records the path and name whatever save returns.
	 */
	public void save(String fileName) {
		String path = Environment.getExternalStorageDirectory().getPath();
		save(path, fileName+extension);
		lastPath = path;
		lastFileName = fileName;
	}
	
	public void autoSave() {
		String path = activity.getFilesDir().getPath();
		// Failure is already toasted inside save, so only success gets a message here.
		if (save(path, autosaveName+extension))
			Toast.makeText(activity, R.string.i_autosaved, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns true also when applying the glass is deferred until the relayout finishes.
	 */
	public boolean load(String path, String zipFileName) {
		InputStream is = null;
		ZipFile zf = null;
		try {
			String xml = "";
			File zipFile = new File(path, zipFileName);
			zf = new ZipFile(zipFile, ZipFile.OPEN_READ);
			ZipEntry zipEntry = zf.getEntry(xmlFileName);
			if ((zipEntry == null) || zipEntry.isDirectory()) throw new BadSaveFileException();
			is = zf.getInputStream(zipEntry); 
			StringBuilder sb = new StringBuilder();
			Scanner sc = new Scanner(is);
			// Lines are appended without separators, so the XML reaches the parser with its line
			// breaks removed.
			while(sc.hasNextLine()){
		        String line = sc.nextLine();
		        sb.append(line);
		    }
			xml = sb.toString();
			
			zipEntry = zf.getEntry(glassFileName);
			if ((zipEntry == null) || zipEntry.isDirectory()) throw new BadSaveFileException();
			is = zf.getInputStream(zipEntry);
			loadedGlassBitmap = BitmapFactory.decodeStream(is);
			
			parser.readXML(xml);
			
			// Runs after readXML because it compares the parsed device values with the current
			// ones.
			if (!checkSaveCompatibility()) throw new IncompatibleSaveDeviceException();
			// Exact float comparison; any difference, for example a saved zoom of 2.0 against a
			// current 1.5, takes the deferred path.
			if (GameTable.zoom != sLayoutZoom) {
				//checkGlassSize verrà chiamato
				//in onGlassResized()
				GameTable.zoom = sLayoutZoom;
				activity.reLayout();
				loadPending = true;
			}
			else {
				// The bitmap is handed over and the reference dropped so it is not applied again.
				ShakeAndEtchActivity.gameTable.setLoadedGlass(loadedGlassBitmap, sCursorX, sCursorY);
				loadedGlassBitmap = null;
			}
			
			return true;
		}
		catch (BadSaveFileException e) {
			Toast.makeText(activity, R.string.e_loading, Toast.LENGTH_SHORT).show();
			return false;

		} catch (IncompatibleSaveDeviceException e) {
			Toast.makeText(activity, R.string.e_loading_incompatible, Toast.LENGTH_LONG).show();
			return false;
			
		} catch (Throwable e) {
			Toast.makeText(activity, R.string.e_loading, Toast.LENGTH_SHORT).show();
			return false;
		}
		finally {
			if (is != null) try {
					is.close();
				} catch (Throwable e) {
					Toast.makeText(activity, R.string.e_loading, Toast.LENGTH_SHORT).show();
				}
			if (zf != null) try {
					zf.close();
				} catch (Throwable e) {
					Toast.makeText(activity, R.string.e_loading, Toast.LENGTH_SHORT).show();
				}
		}
	}
	
	/**
	 * Records the path and name even if loading fails.
	 */
	public void load(File file) {
		String path = file.getParent();
		String fileName = file.getName();
		load(path, fileName);
		lastPath = path;
		lastFileName = fileName;
	}
	
	public void loadAutoSave() {
		String path = activity.getFilesDir().getPath();
		if (load(path, autosaveName+extension))
			Toast.makeText(activity, R.string.i_autoloaded, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Manufacturer, model, display width, height and density must all match exactly, density
	 * included as an exact float.
	 */
	private boolean checkSaveCompatibility() {
		if (sDeviceManufacturer.equals(Build.MANUFACTURER) &&
			sDeviceModel.equals(Build.MODEL) &&
			sDeviceDisplayWidth == GameTable.displayWidth &&
			sDeviceDisplayHeight == GameTable.displayHeight &&
			sDeviceDisplayDensity == GameTable.displayDensity) return true;
		return false;
	}
	
	private boolean checkGlassSize() {
		return sGlassWidth == GameTable.glass.getWidth() &&
				sGlassHeight == GameTable.glass.getHeight();
	}

	@Override
	public void onGlassResized() {
		// Ignores resizes not caused by a deferred load; loadPending is cleared on success and on
		// a size mismatch alike, so a rejected glass is not retried.
		if (loadPending) {
			try {
				if (!checkGlassSize()) throw new IncompatibleSizeException();
				ShakeAndEtchActivity.gameTable.setLoadedGlass(loadedGlassBitmap, sCursorX, sCursorY);
				loadedGlassBitmap = null;
			} catch (IncompatibleSizeException e) {
				Toast.makeText(activity, R.string.e_loading_incompatible, Toast.LENGTH_LONG).show();
			}
			loadPending = false;
		}
	}
}
