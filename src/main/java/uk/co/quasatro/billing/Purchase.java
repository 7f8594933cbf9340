package uk.co.quasatro.billing;

/**
 * A purchase the store has made: the SKU bought and the payload the game sent with the request.
 */
public final class Purchase {
	private final String sku;
	private final String developerPayload;

	/**
	 * Both values are stored as given, null included.
	 */
	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
