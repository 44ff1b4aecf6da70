/*
 * Empty checked exception without state; its type alone is the signal.
 */
package com.dravavel.shakeandetch;

class IncompatibleSizeException extends Exception {
	private static final long serialVersionUID = 1L;
}
