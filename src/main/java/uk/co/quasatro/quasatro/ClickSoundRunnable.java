/*
 * Plays the standard click sound through the GuiController's main GUI view; GuiController posts it
 * with runOnUiThread.
 */
package uk.co.quasatro.quasatro;

import android.view.SoundEffectConstants;

final class ClickSoundRunnable implements Runnable {
	/** Constructs a new ClickSoundRunnable. */
	ClickSoundRunnable(GuiController theGuiCon) {
		guiController = theGuiCon;
	}
	@Override
	public final void run() {
		guiController.mainGui.playSoundEffect(SoundEffectConstants.CLICK);
	}
	
	final GuiController guiController;
}
