package uk.co.quasatro.billing;

/**
 * Told when the billing client has finished setting up.
 */
public interface OnSetupFinishedListener {
	/**
	 * isFailure is true for every response but OK.
	 */
	void onSetupFinished(BillingResult result);
}
