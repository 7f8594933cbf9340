package uk.co.quasatro.quasatro;

import android.view.View;

/**
 * Listener for the play level button 
 *
 */
final class PlayLevelListener implements View.OnClickListener {

	/**
	 * Level details 
	 */
	final LevelDetailsFragment levelDetails;
	
	/**
	 * Constructor
	 * @param fragment Level details
	 */
	PlayLevelListener(final LevelDetailsFragment fragment) {
		levelDetails = fragment;
	}

	/**
	 * Fired when play button is clicked
	 * @param view Parent view
	 */
	@Override
	public void onClick(final View view) {

		// Starts gameplay using the level captured in the fragment's onCreate.
		levelDetails.mainActivity.startGameplay(levelDetails.level.getLevelId());
	}
}
