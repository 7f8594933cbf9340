/*
 * Stand-in for the client of Google Play's in-app billing service (and for the store behind it).
 * Written from the game's calls (Main, BadgeListAdapter); no store is reached.
 *
 * The store answers unpaid: nobody owns anything and a purchase ends without payment. Only a
 * test's own call may change that: markOwned(sku) records that the player has paid for a SKU
 * (clearOwned() forgets it again), setPrice(sku, label) gives a SKU a price text. Nothing in the
 * game calls these.
 *
 * Route of a purchase, as on a device: launchPurchaseFlow records the pending purchase and opens
 * the store's purchase screen for request code 1. There is no such screen here, so the screen's
 * answer is posted to the main looper: Main.onActivityResult(1, RESULT_OK, null) when the SKU is
 * owned, otherwise (1, RESULT_CANCELED, null). Main forwards request code 1 to
 * handleActivityResult, which ends the pending purchase: a success only for an owned SKU with
 * RESULT_OK, else a failure. A result that says RESULT_OK for a SKU that is not owned still fails.
 * Setup and queries answer at once, on the caller's thread.
 */
package uk.co.quasatro.licensing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import uk.co.quasatro.billing.BillingResult;
import uk.co.quasatro.billing.Inventory;
import uk.co.quasatro.billing.OnInventoryQueriedListener;
import uk.co.quasatro.billing.OnSetupFinishedListener;
import uk.co.quasatro.billing.Purchase;
import uk.co.quasatro.billing.PurchaseFinishedListener;
import uk.co.quasatro.billing.SkuDetails;
import uk.co.quasatro.quasatro.Main;

public final class BillingClient {
	/** Request code of the store's purchase screen; Main forwards it to handleActivityResult. */
	public static final int PURCHASE_REQUEST = 1;

	// The store's records: SKUs the player has paid for, price texts of SKUs
	private static final Set<String> owned = new HashSet<String>();
	private static final Map<String, String> prices = new HashMap<String, String>();

	private final Main activity;
	private boolean setUp = false;
	// The purchase waiting for the store's answer
	private String pendingSku;
	private String pendingPayload;
	private PurchaseFinishedListener pendingListener;

	/**
	 * @param activity the activity the store's answers go to
	 * @param publicKey the key the store's signatures are checked with; the stand-in store signs
	 *        nothing, so it is not used
	 */
	public BillingClient(Main activity, String publicKey) {
		this.activity = activity;
	}

	/** Test hook: the player has paid for this SKU. */
	public static void markOwned(String sku) {
		owned.add(sku);
	}

	/** Test hook: forget every SKU marked owned and every price. */
	public static void clearOwned() {
		owned.clear();
		prices.clear();
	}

	/** Test hook: the store lists this SKU with this price text. */
	public static void setPrice(String sku, String label) {
		prices.put(sku, label);
	}

	public void startSetup(OnSetupFinishedListener listener) {
		setUp = true;
		listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful"));
	}

	public void querySkuDetails(ArrayList<String> skus, OnInventoryQueriedListener listener) {
		if (!setUp) {
			listener.onInventoryQueried(new BillingResult(BillingResult.NOT_SET_UP, "Billing is not set up"), null);
			return;
		}
		Inventory inventory = new Inventory();
		for (String sku : skus) {
			if (owned.contains(sku)) {
				inventory.addPurchase(sku);
			}
			if (prices.containsKey(sku)) {
				inventory.addSkuDetails(sku, new SkuDetails(prices.get(sku)));
			}
		}
		listener.onInventoryQueried(new BillingResult(BillingResult.OK, "Inventory refreshed"), inventory);
	}

	public void launchPurchaseFlow(Activity from, final String sku, PurchaseFinishedListener listener, String payload) {
		if (!setUp) {
			listener.onPurchaseFinished(new BillingResult(BillingResult.NOT_SET_UP, "Billing is not set up"), null);
			return;
		}
		pendingSku = sku;
		pendingPayload = payload;
		pendingListener = listener;
		// The store's purchase screen closes: paid only if the store has the SKU as owned
		final int resultCode = owned.contains(sku) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				activity.onActivityResult(PURCHASE_REQUEST, resultCode, null);
			}
		});
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST || pendingListener == null) {
			return;
		}
		PurchaseFinishedListener listener = pendingListener;
		String sku = pendingSku;
		String payload = pendingPayload;
		pendingListener = null;
		pendingSku = null;
		pendingPayload = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPurchaseFinished(new BillingResult(BillingResult.CANCELLED, "Purchase cancelled: " + sku), null);
		} else if (resultCode != Activity.RESULT_OK || !owned.contains(sku)) {
			listener.onPurchaseFinished(new BillingResult(BillingResult.NOT_PAID, "Purchase not paid: " + sku), null);
		} else {
			listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Purchase successful: " + sku), new Purchase(sku, payload));
		}
	}

	public void dispose() {
		setUp = false;
		pendingListener = null;
		pendingSku = null;
		pendingPayload = null;
	}
}
