package uk.co.quasatro.quasatro;

import android.content.Context;
import android.widget.Toast;

import uk.co.quasatro.billing.BillingResult;
import uk.co.quasatro.billing.Inventory;
import uk.co.quasatro.billing.OnInventoryQueriedListener;
import uk.co.quasatro.billing.SkuDetails;

final class PurchaseQueryListener implements OnInventoryQueriedListener {
    // Pointer to the main activity
    final Main activity;
    // Display a toast message with the result
    boolean showToast;
    // Context to display the toast in
    Context context;

    /**
     * Initialises PurchaseQueryListener with a reference to
     * the main activity, the context and a flag telling whether to show a toast message.
     * @param activity the activity
     * @param context the context to use when displaying a toast
     * @param showToast set to true for the listener to show a Toast
     */
    public PurchaseQueryListener(final Main activity, final Context context,
            final boolean showToast) {
        this.activity = activity;
        this.showToast = showToast;
        this.context = context;
    }

    /**
     * Called when the purchase query has finished.
     * @param result the result
     * @param inv the inventory
     */
    public final void onInventoryQueried(final BillingResult result, final Inventory inv) {
        if (result.isFailure()) {
            GameLog.error("Main", "Error querying purchased badges: " + result);
            // Display failed message if toast enabled
            if (showToast) {
                Toast.makeText(context,
                        R.string.cannotConnectToPlayStore,
                        Toast.LENGTH_SHORT).show();
            }
            // Failed, but still update the badges
            GameData.refreshBadges();
        } else {

            int unlockedCount = 0;
            // Checks badges 0 to 12; badges with a null unlock key are skipped. Other badges have
            // purchase state rebuilt from the inventory, so a missing purchase clears the saved
            // flag.
            for (int b = 0; b < 13; b++) {
                // Get the badge
                Badge badge = GameData.getBadge(b);
                String key = badge.getUnlockKey();

                if (key != null) {
                    if (inv.hasPurchase(key)) {
                        // Only badges that were not yet unlocked count toward the "redeemed"
                        // toast.
                        if (!badge.isUnlocked()) {
                            unlockedCount++;
                        }
                        // The badge is purchased, so activate it
                        GameData.activateBadge(b);
                        // Check for special case badge 11
                        if (b == 11) {
                            // Recalculate game progress
                            GameData.calculateProgress();
                            // Update the main menu
                            activity.resetMainMenu();
                        }
                    } else {
                        // The badge is not purchased, so make sure purchased state is cleared
                        SaveData.setBadgePurchased(key, false);
                    }

                    // Update label for this badge from the SKU details
                    SkuDetails details = inv.getSkuDetails(key);
                    if (details != null) {
                        // Details were found, so update label (if it has changed)
                        if (badge.getLabel() != details.getLabel()) {
                            // Set updated label
                            badge.setLabel(details.getLabel());
                        }
                    }
                }
            }
            // Display toast that badges were redeemed if some new ones found and toast
            // enabled
            if (unlockedCount != 0 && showToast) {
                Toast.makeText(context,
                        R.string.purchasesRedeemed,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Optionally display a toast saying that the badge list is
                // already up to date
                if (showToast) {
                    Toast.makeText(context, R.string.alreadyUpToDate,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
