/*
 * Empty checked exception with no fields; only its type carries meaning.
 */
package com.dravavel.shakeandetch;

class BadSaveFileException extends Exception {
	private static final long serialVersionUID = 1L;
}
