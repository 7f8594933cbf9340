package uk.co.quasatro.billing;

/**
 * What the store tells about one SKU: its price text.
 */
public final class SkuDetails {
	private final String label;

	/**
	 * Kept as display text; it is not parsed into a number.
	 */
	public SkuDetails(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
