/*
 * Click handler for the lose screen's restart button: it asks gameplay to restart, passing no
 * view, then hides the shared win/lose layout.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class RestartClickListener implements View.OnClickListener {
	/** Constructs a new RestartClickListener. */
	RestartClickListener(GuiController theGuiCon) {
		guiController = theGuiCon;
	}
	
	@Override
	public final void onClick(View v) {
		guiController.gameplay.onRestartButton(null);
		guiController.winLayout.setVisibility(View.INVISIBLE);
	}
	
	final GuiController guiController;
}
