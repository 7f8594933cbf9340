/*
 * Handles the billing result of a badge purchase. On success with a matching developer payload, it
 * activates every badge whose unlock key equals the purchased SKU, refreshes the list and logs the
 * sale.
 */
package uk.co.quasatro.quasatro;

import uk.co.quasatro.billing.BillingResult;
import uk.co.quasatro.billing.Purchase;
import uk.co.quasatro.billing.PurchaseFinishedListener;

final class PurchaseListener implements PurchaseFinishedListener {
    final BadgeListAdapter parent;

    private final String developerPayload;

    /**
     * Handles the result of a badge purchase made through the billing service.
     */
    PurchaseListener(BadgeListAdapter parent, String payload) {
		super();
		this.parent = parent;
		this.developerPayload = payload;
	}
	
	@Override
	public final void onPurchaseFinished(BillingResult result, Purchase info) {
		
		// This is cleared before any check, so a failed or mismatched purchase still allows a new
		// attempt.
		parent.purchasePending = false;
		
		if (result.isFailure()) {
			GameLog.error("BadgeListAdapter", "Error purchasing: " + result);
			return;
		}
		else if(info.getDeveloperPayload().equals(developerPayload)) {
			// Payload matches, activate the purchased badge
		    GameLog.info("BadgeListAdapter", "Developer payload matches");
			String thisToken = info.getSku();
			// Scans badge indexes 0–12 for the purchased key.
			for(int i = 0; i < 13; i++) {
				String token = GameData.getBadge(i).getUnlockKey();
				if(token != null && token.equals(thisToken)) {
					GameLog.info("BadgeListAdapter", GameData.getBadge(i).getDisplayName() + " purchased");
					GameData.activateBadge(i);
					// Badge 11 adds medals: recount now that the store has answered
					if(i == 11) {
						GameData.calculateProgress();
						parent.activity.resetMainMenu();
					}
					// Force refresh
					parent.notifyDataSetChanged();
					Analytics.logBadgePurchase(parent.activity, thisToken, "GBP", GameData.getBadge(i).getMedals());
				}
			}
			return;
		}
		else {
			// A mismatched payload activates nothing.
			GameLog.error("BadgeListAdapter", "Error purchase information returned does not match user that sent it." + result);
		}
		
	}
}
