/*
 * Click handler for the win screen's OK button; it asks the gameplay object held by the
 * GuiController to finish the level.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class FinishLevelClickListener implements View.OnClickListener {
	/** Constructs a new FinishLevelClickListener. */
	FinishLevelClickListener(GuiController theGuiCon) {
		guiController = theGuiCon;
	}
	@Override
	public final void onClick(View v) {
		guiController.gameplay.finishLevel();
	}
	
	final GuiController guiController;
}
