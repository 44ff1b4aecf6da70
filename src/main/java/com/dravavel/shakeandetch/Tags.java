/*
 * Collects fixed string names in one place: plain names for elements such as file, save, cursor
 * and layout, names prefixed A_ for attribute values such as size, zoom, colour and position, and
 * two names for device fields.
 */
package com.dravavel.shakeandetch;

/**
 * Package-private and final, with only static constants, so code in this package reads these names
 * directly.
 */
final class Tags {
	public static final String SHAKE_AND_ETCH = "shake-and-etch";
	public static final String APP = "app";
	
	public static final String FILE = "file";
	
	public static final String META = "meta";
	public static final String DEVICE = "device";
	public static final String DISPLAY = "display";
	public static final String OS = "os";
	public static final String CURSOR = "cursor";
	public static final String GLASS = "glass";
	public static final String DIMENSIONS = "dimensions";
	public static final String COLOR = "color";
	public static final String SAVE = "save";
	public static final String GAME_TABLE = "game-table";
	public static final String LAYOUT = "layout";
	public static final String POSITION = "position";
	public static final String LEFT_BUTTON = "left_button";
	public static final String RIGHT_BUTTON = "right_button";
	
	/**
	 * A_ names label values stored on an element rather than nested elements.
	 */
	public static final String A_VERSION = "version";
	public static final String A_WIDTH = "width";
	public static final String A_HEIGHT = "height";
	public static final String A_ZOOM = "zoom";
	public static final String A_DENSITY = "density";
	public static final String A_NAME = "name";
	public static final String A_ARGB = "argb";
	public static final String A_LEFT = "left";
	public static final String A_TOP = "top";
	public static final String A_X = "x";
	public static final String A_Y = "y";
	
	public static final String A_MARGIN = "margin";
	
	//device
	public static final String MANUFACTURER = "manufacturer";
	public static final String MODEL = "model";

}
