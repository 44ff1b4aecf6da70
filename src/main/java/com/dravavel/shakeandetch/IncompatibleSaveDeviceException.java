/*
 * Empty checked exception; callers tell it apart only by its type.
 */
package com.dravavel.shakeandetch;

class IncompatibleSaveDeviceException extends Exception {
	private static final long serialVersionUID = 1L;
}
