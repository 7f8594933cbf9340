package uk.co.quasatro.quasatro;

import android.view.View;

/**
 * Listener for when the user wants to redeem purchases 
 *
 */
final class RedeemPurchasesListener implements View.OnClickListener {

	/**
	 * Badge tab fragment
	 */
	final BadgesTabFragment badgesTab;
	
	/**
	 * Constructor
	 * @param tab Badges tab
	 */
	RedeemPurchasesListener(final BadgesTabFragment tab) {
		badgesTab = tab;
	}

	/**
	 * Fired when redeem purchases button is clicked
	 * @param view Parent view
	 * 
	 */
	@Override
	public void onClick(final View view) {
		
		// Passes true; no other argument is used from this screen.
		badgesTab.mainActivity.queryTribeNames(true);
	}
}
