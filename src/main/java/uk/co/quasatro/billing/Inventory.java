package uk.co.quasatro.billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The answer to a SKU query: which of the asked SKUs the player owns and what the store says about
 * each (null for a SKU the store gave no details for).
 */
public final class Inventory {
	/**
	 * Adding the same SKU twice has no further effect.
	 */
	private final Set<String> owned = new HashSet<String>();
	private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

	public void addPurchase(String sku) {
		owned.add(sku);
	}

	public void addSkuDetails(String sku, SkuDetails skuDetails) {
		// A later call for the same SKU replaces the earlier details. getSkuDetails gives null for
		// a SKU never added.
		details.put(sku, skuDetails);
	}

	public boolean hasPurchase(String sku) {
		return owned.contains(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}
}
