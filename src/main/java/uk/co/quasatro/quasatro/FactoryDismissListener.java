package uk.co.quasatro.quasatro;

import android.view.View;

/**
 * Listener for when a user dismisses the factory 
 *
 */
final class FactoryDismissListener implements View.OnClickListener {

	/**
	 * Factory tab
	 */
	final FactoryTabFragment factoryTab;
	
	/**
	 * Constructor
	 * @param tab Factory tab
	 */
	FactoryDismissListener(final FactoryTabFragment tab) {
		factoryTab = tab;
	}

	/**
	 * Fired when dismiss button is clicked
	 * @param view Parent view
	 */
	@Override
	public void onClick(final View view) {
		// Returns to the menu; the chosen modules were already saved on each click.
		factoryTab.mainActivity.returnToMenu();
	}
}
