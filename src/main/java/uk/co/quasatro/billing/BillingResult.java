package uk.co.quasatro.billing;

/**
 * The outcome of a billing request: a response code and a message for the log.
 */
public final class BillingResult {
	public static final int OK = 0;
	public static final int CANCELLED = 1;
	public static final int NOT_PAID = 2;
	public static final int NOT_SET_UP = 3;

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/**
	 * Every response but OK is a failure, CANCELLED included.
	 */
	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
