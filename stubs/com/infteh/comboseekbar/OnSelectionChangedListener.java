/*
 * Stand-in for the selection listener of the infteh ComboSeekBar library (a seek bar with labelled
 * positions). Implemented by the game's settings listeners.
 */
package com.infteh.comboseekbar;

public interface OnSelectionChangedListener {
	/** The user has chosen the position with this index. */
	void onSelectionChanged(int selectedIndex);
}
