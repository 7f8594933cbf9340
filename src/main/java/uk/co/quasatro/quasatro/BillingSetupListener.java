package uk.co.quasatro.quasatro;

import uk.co.quasatro.billing.BillingResult;
import uk.co.quasatro.billing.OnSetupFinishedListener;

/**
 * Receives the result of billing setup; the purchase query starts only after setup succeeds.
 */
final class BillingSetupListener implements OnSetupFinishedListener {
    // Reference to the main activity
    final Main activity;

    /**
     * Initialise the callback with a reference to the activity.
     * @param activity the activity
     */
    BillingSetupListener(final Main activity) {
        this.activity = activity;
    }


    /**
     * The billing setup has finished.
     * Starts the purchase query if setup succeeded.
     * @param result the result of the setup
     */
    public final void onSetupFinished(final BillingResult result) {
        if (result.isSuccess()) {
            // Supported - query the purchases
            activity.queryTribeNames(false);
        } else {
            GameLog.error("Main", "Problem setting up In-app Billing: " + result);
        }
    }
}
