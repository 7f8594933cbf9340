/*
 * Feeds the badge list screen from GameData's badge list and draws each row in one of four states:
 * secret (title only), owned with a switch bound to SaveData, owned with a tick, or not owned with
 * a purchase button. Rows reuse inflated views through an ItemViewHolder stored as the view's tag.
 * Each row's purchase button gets a SlotClickListener carrying that badge's number. startPurchase
 * launches the purchase through the Main activity's BillingClient and uses the purchasePending
 * flag to allow one flow at a time.
 */
package uk.co.quasatro.quasatro;

import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.ankri.views.Switch;

import java.util.ArrayList;

import uk.co.quasatro.licensing.BillingClient;

public final class BadgeListAdapter extends BaseAdapter {
	/**
	 * Guards startPurchase: once set, further calls only log a warning and show a toast instead of
	 * opening another billing flow.
	 */
	boolean purchasePending = false;
	
	@Override
	public final Object getItem(int position) { return badges.get(position); };

	Main activity;
	private ArrayList<Badge> badges;
	private LayoutInflater inflater;
	
	/**
	 * Keeps the Main activity, not just a Context, because startPurchase needs its license checker
	 * and content resolver.
	 */
	public BadgeListAdapter(Main context) {
		inflater = LayoutInflater.from(context);
		activity = context;
		badges = GameData.getBadges();
	}

	@Override
	public final int getCount() {
		return badges.size();
	}

	@Override
	public final long getItemId(int position) {
		Badge retBadge = badges.get(position);
		// Uses the badge's own number as the row id, so an id follows the badge rather than its
		// list position.
		return retBadge.getNumber();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Badge badge = badges.get(position);
		View ret;
		ItemViewHolder holder;
		
		// The first use inflates badge_card and caches its seven child views in a holder tag;
		// recycled rows read the holder back instead of calling findViewById again.
		if(convertView == null) {
			ret = inflater.inflate(R.layout.badge_card, null);
			holder = new ItemViewHolder(this);
			holder.titleView = (TextView)ret.findViewById(R.id.title);
			holder.subtitleView = (TextView)ret.findViewById(R.id.text);
			holder.priceView = (TextView)ret.findViewById(R.id.purchaseText);
			holder.iconView = (ImageView)ret.findViewById(R.id.image);
			holder.actionButton = (Button)ret.findViewById(R.id.purchaseButton);
			holder.toggle = (Switch) ret.findViewById(R.id.badgeSwitch);
			holder.badgeView = (ImageView) ret.findViewById(R.id.tick);
			
			ret.setTag(holder);
		} else {
			ret = convertView;
			holder = (ItemViewHolder)ret.getTag();
		}

		holder.titleView.setText(badge.getDisplayName());
		int badgeNum = badge.getNumber();
		
		// Every branch below sets the visibility of each optional view, because a recycled row may
		// still show the controls of the badge it last displayed.
		if(badge.isSecret()) {
			// The player hasn't discovered this item yet, so get rid of all the non-static views
			ret.setBackgroundResource(0);
			holder.subtitleView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.GONE);
			holder.priceView.setVisibility(View.GONE);
			holder.toggle.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.GONE);
			holder.badgeView.setVisibility(View.GONE);
			return ret;
		}

		String key = badge.getUnlockKey();
		
		// Restores the card background that the secret branch clears to 0.
		ret.setBackgroundResource(R.drawable.button_normal_9patch);
		holder.subtitleView.setText(badge.getDescription());
		holder.subtitleView.setVisibility(View.VISIBLE);
		holder.iconView.setImageResource(badge.getImageRes());
		holder.iconView.setVisibility(View.VISIBLE);
	
		// Owned badges split on isHidden: hidden ones get a switch showing SaveData's saved state
		// for the unlock key, the rest show only the tick.
		if(GameData.isBadgeEnabled(badgeNum)) {
			if(badge.isHidden()) {
				holder.priceView.setVisibility(View.VISIBLE);
				holder.priceView.setText(R.string.toggle);
				
				// show the toggle switch
				holder.toggle.setVisibility(View.VISIBLE);
				// Attach a listener to call on/off functions
				holder.toggle.setOnCheckedChangeListener(new ToggleListener(this, key));
				holder.toggle.setChecked(SaveData.isBadgeEnabled(key));

				holder.actionButton.setVisibility(View.GONE);	
				holder.badgeView.setVisibility(View.GONE);					
			} else {
				holder.priceView.setVisibility(View.GONE);
				holder.toggle.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.GONE);	
				holder.badgeView.setVisibility(View.VISIBLE);
			}
			
		} else {		
			
			holder.priceView.setVisibility(View.VISIBLE);
			holder.priceView.setText(R.string.purchase);
			holder.toggle.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setText(badge.getLabel());
			// A new listener on each bind ties the button to this row's badge number and replaces
			// the one left by an earlier row.
			holder.actionButton.setOnClickListener(new SlotClickListener(this, badgeNum));
			
			holder.badgeView.setVisibility(View.GONE);
		}
	
		return ret;
	}
	
	public final void startPurchase(int badgeNum) {
		if(purchasePending) {
			GameLog.warn("BadgeListAdapter", "Warning: Purchase already started, cannot start another.");
			Toast.makeText(activity, "Cannot start new purchase until old purchase is concluded", Toast.LENGTH_LONG).show();
		} else {
			BillingClient c = activity.getLicenseChecker();
			// Uses the device's ANDROID_ID as the payload and passes the same string both to the
			// purchase flow and to the PurchaseListener.
			String payload = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Set before the flow is launched, so a repeat tap while it is open takes the warning
			// branch.
			purchasePending = true;
			c.launchPurchaseFlow(activity, GameData.getBadge(badgeNum).getUnlockKey(), new PurchaseListener(this, payload), payload);
		}
	}
}
