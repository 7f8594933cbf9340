/*
 * Click handler for the lose screen's quit button; it calls quitLevel on the gameplay object
 * reached through the GuiController.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class QuitClickListener implements View.OnClickListener {
	/** Constructs a new QuitClickListener. */
	QuitClickListener(GuiController theGuiCon) {
		guiController = theGuiCon;
	}
	
	@Override
	public final void onClick(View v) {
		guiController.gameplay.quitLevel();
	}
	
	final GuiController guiController;
}
