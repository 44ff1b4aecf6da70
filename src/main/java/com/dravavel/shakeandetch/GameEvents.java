/*
 * Single-method callback; Glass.onSizeChanged calls onGlassResized on the saver and game table.
 */
package com.dravavel.shakeandetch;

public interface GameEvents {
	public void onGlassResized();
}
