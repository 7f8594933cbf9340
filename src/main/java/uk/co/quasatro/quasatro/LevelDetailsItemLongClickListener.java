package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for when an item is long clicked in the level details 
 *
 */
final class LevelDetailsItemLongClickListener implements AdapterView.OnItemLongClickListener {

	/**
	 * Level details 
	 */
	final LevelDetailsFragment levelDetails;
	
	/**
	 * Constructor
	 * @param fragment Level details
	 */
	LevelDetailsItemLongClickListener(final LevelDetailsFragment fragment) {
		levelDetails = fragment;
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
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// enemyTechAdapter is set by EnemyTechButtonListener, which attaches this listener to the
		// grid only after that.
		if (levelDetails.enemyTechAdapter.isTechPosition(position)) {
			// show a zoomed in fragment of this item
			final Unlockable mod = (Unlockable) levelDetails.enemyTechAdapter.getItem(position);
			levelDetails.showModuleDetails(mod);
		} else {

			// specialists
			final Specialist spec = (Specialist) levelDetails.enemyTechAdapter.getItem(position);
			levelDetails.showSpecialistDetails(spec);
		}

		// consume the event
		return true;

	}
}
