package uk.co.quasatro.quasatro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * Fragment containing the badges tab
 *
 */
public final class BadgesTabFragment extends Fragment {

	/**
	 * Main activity instance
	 */
	Main mainActivity;

	/**
	 * UI root view
	 */
	private View rootView;

	/**
	 * Adapter to display badges
	 */
	private BadgeListAdapter badgeAdapter;

	/**
	 * Initialize the fragment
	 * @param savedInstanceState Saved instance state 
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Casts the host activity to Main; any other host throws ClassCastException here, before
		// the view is created.
		mainActivity = (Main) getActivity();
	}

	/**
	 * Create the UI for the fragment
	 * @param inflater Layout inflater
	 * @param container Parent container for UI
	 * @return UI view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.badges_tab, container, false);
		
	    // Built from mainActivity, so onCreate must have run before this method.
	    badgeAdapter = new BadgeListAdapter(mainActivity);

		final ListView badgeListView = (ListView) rootView.findViewById(R.id.badgeListView);
		
		// Add a redeem purchases button
		View redeemLayout = LayoutInflater.from(mainActivity).inflate(R.layout.redeem_purchases, null);
		
		// The footer is added before setAdapter, the order ListView historically required for
		// footers to show.
		badgeListView.addFooterView(redeemLayout);
		
		final View redeemButton = redeemLayout.findViewById(R.id.redeemPurchasesButton);
		// Each click triggers a fresh queryTribeNames(true); repeated taps are not guarded here.
		redeemButton.setOnClickListener(new RedeemPurchasesListener(this));
		
		// assign adapter
		badgeListView.setAdapter(badgeAdapter);

		// Dismiss button
		final ImageButton btnChooseAnother = (ImageButton) rootView.findViewById(R.id.dismiss_level_button);
		btnChooseAnother.setOnClickListener(new BadgesDismissListener(this));
		
		return rootView;
	}
	
}
