package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for when the user long clicks an item 
 *
 */
final class FactoryItemLongClickListener implements AdapterView.OnItemLongClickListener {

	/**
	 * Factory tab
	 */
	final FactoryTabFragment factoryTab;
	
	/**
	 * Constructor
	 * @param tab Factory tab
	 */
	FactoryItemLongClickListener(final FactoryTabFragment tab) {
		factoryTab = tab;
	}

	/**
	 * Fired when an item is long clicked
	 * @param parent Parent layout
	 * @param view Parent view
	 * @param position Item position
	 * @param id Item ID
	 * @return true when the event is consumed
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
			View view, int position, long id) {

		// show a zoomed in fragment of this item
		final Unlockable mod = (Unlockable) parent.getAdapter().getItem(position);

		// Undiscovered modules show no details, but the long click is still consumed so no plain
		// click follows.
		if (SaveData.isSystemDiscovered(mod.getSystemNumber())) {
			factoryTab.showModuleDetails(mod);
		}
		
		// consume the event
		return true;

	}
}
