package uk.co.quasatro.billing;

/**
 * Told how a purchase flow ended; the purchase is null unless the result is a success.
 */
public interface PurchaseFinishedListener {
	/**
	 * CANCELLED counts as a failure, so purchase is null for it too.
	 */
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
