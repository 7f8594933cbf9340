package uk.co.quasatro.quasatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.co.quasatro.billing.BillingResult;
import uk.co.quasatro.billing.Purchase;
import uk.co.quasatro.licensing.BillingClient;

/**
 * The badges tab against the billing stand-in, and the settings tab's seek bar. Badge 11 (Medal
 * Pack, +10 medals) is the badge bought: its effect shows in GameData.getMedals().
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final int MEDAL_PACK = 11;
	private Main main;
	private int medals;

	@Before
	public void openMain() throws Exception {
		BillingClient.clearOwned();
		main = GameHost.startMain().get();
		// Read after start, so each test compares against the medals this run starts with.
		medals = GameData.getMedals();
	}

	@After
	public void forgetPurchases() {
		BillingClient.clearOwned();
	}

	/** Shows the list row (or the redeem footer) at this position of the badges tab and returns it. */
	private View badgeRow(int position) {
		main.switchFragment(14);
		GameHost.idle();
		ListView list = (ListView) main.findViewById(R.id.badgeListView);
		list.setSelection(position);
		GameHost.idle();
		// getChildAt counts only laid-out rows, hence the offset by the first visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void assertMedalPackLocked() {
		assertFalse(GameData.isBadgeEnabled(MEDAL_PACK));
		assertFalse(SaveData.isBadgePurchased("badge_medals"));
		assertEquals(medals, GameData.getMedals());
	}

	/** Buying a badge from its row ends unpaid: the badge stays locked and gives no medals. */
	@Test
	public void purchaseFromTheBadgesTabEndsUnpaid() {
		badgeRow(MEDAL_PACK).findViewById(R.id.purchaseButton).performClick();
		GameHost.idle();
		assertMedalPackLocked();
		assertEquals(View.VISIBLE, badgeRow(MEDAL_PACK).findViewById(R.id.purchaseButton).getVisibility());
	}

	/** A second tap while the store's answer is pending starts no second purchase. */
	@Test
	public void secondPurchaseWaitsForTheFirst() {
		View button = badgeRow(MEDAL_PACK).findViewById(R.id.purchaseButton);
		button.performClick();
		// The second tap comes before idling, while the first purchase is still open.
		button.performClick();
		assertEquals("Cannot start new purchase until old purchase is concluded", ShadowToast.getTextOfLatestToast());
		GameHost.idle();
		// With the first purchase settled, a third tap must start without a toast.
		ShadowToast.reset();
		button.performClick();
		GameHost.idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Redeeming with nothing bought unlocks nothing and says the list is up to date. */
	@Test
	public void redeemWithNothingOwned() {
		// The position one past the last badge is the redeem footer.
		badgeRow(GameData.getBadges().size()).findViewById(R.id.redeemPurchasesButton).performClick();
		GameHost.idle();
		assertEquals(main.getString(R.string.alreadyUpToDate), ShadowToast.getTextOfLatestToast());
		assertMedalPackLocked();
	}

	/** Redeeming a SKU the store has as owned unlocks its badge and its medals. */
	@Test
	public void redeemUnlocksAnOwnedBadge() {
		BillingClient.markOwned("badge_medals");
		badgeRow(GameData.getBadges().size()).findViewById(R.id.redeemPurchasesButton).performClick();
		GameHost.idle();
		assertEquals(main.getString(R.string.purchasesRedeemed), ShadowToast.getTextOfLatestToast());
		assertTrue(GameData.isBadgeEnabled(MEDAL_PACK));
		assertTrue(SaveData.isBadgePurchased("badge_medals"));
		assertEquals(medals + 10, GameData.getMedals());
	}

	/** A paid purchase from the row unlocks the badge and its medals. */
	@Test
	public void paidPurchaseUnlocksTheBadge() {
		// Marked owned beforehand, the store answers the purchase as paid.
		BillingClient.markOwned("badge_medals");
		badgeRow(MEDAL_PACK).findViewById(R.id.purchaseButton).performClick();
		GameHost.idle();
		assertTrue(GameData.isBadgeEnabled(MEDAL_PACK));
		assertTrue(SaveData.isBadgePurchased("badge_medals"));
		assertEquals(medals + 10, GameData.getMedals());
	}

	/** A purchase whose developer payload is another device's does not unlock the badge. */
	@Test
	public void purchaseForAnotherPayloadIsRefused() {
		BadgeListAdapter adapter = new BadgeListAdapter(main);
		// Built with "this-device" while the purchase carries "other-device", so the payloads
		// differ.
		new PurchaseListener(adapter, "this-device").onPurchaseFinished(
				new BillingResult(BillingResult.OK, "paid"), new Purchase("badge_medals", "other-device"));
		assertMedalPackLocked();
	}

}
