package uk.co.quasatro.billing;

/**
 * Told the answer to a SKU query.
 */
public interface OnInventoryQueriedListener {
	/**
	 * A SKU not in the query answers false from hasPurchase and null from getSkuDetails.
	 */
	void onInventoryQueried(BillingResult result, Inventory inventory);
}
