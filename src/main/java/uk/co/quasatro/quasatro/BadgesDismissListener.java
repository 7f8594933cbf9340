package uk.co.quasatro.quasatro;

import android.view.View;

/**
 * Listener when the user dismisses badges
 *
 */
final class BadgesDismissListener implements View.OnClickListener {

	/**
	 * Badges tab
	 */
	final BadgesTabFragment badgesTab;
	
	/**
	 * Constructor
	 * @param tab Badges tab
	 */
	BadgesDismissListener(final BadgesTabFragment tab) {
		badgesTab = tab;
	}

	/**
	 * Fired when dismiss button is clicked
	 * @param view Parent view
	 */
	@Override
	public void onClick(final View view) {
		// Returns to the menu without touching this fragment's state.
		badgesTab.mainActivity.returnToMenu();
	}
}
