package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Listener for when user clicks an item 
 *
 */
final class FactoryItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Factory tab
	 */
	final FactoryTabFragment factoryTab;
	
	/**
	 * Constructor
	 * @param tab Factory tab
	 */
	FactoryItemClickListener(final FactoryTabFragment tab) {
		factoryTab = tab;
	}

	/**
	 * Fired when an item is clicked
	 * @param parent Parent layout
	 * @param view Parent view
	 * @param position Item position
	 * @param id Item ID
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Reads the module from the adapter, so positions must match what the grid currently
		// shows.
		final Unlockable mod = factoryTab.moduleAdapter.getUnlockable(position);

		// A slot of -1 means the module is not equipped; otherwise a click unequips it.
		final int modSlot = SaveData.getModuleSlot(mod);

		// check whether the module is already in a slot
		if (modSlot != -1) {

			// if it is, unequip
			SaveData.setChosenModule(modSlot, null, factoryTab.factory);

			// remove the module from the image
			factoryTab.factoryImage.removeModule(mod);

			// update grid
			factoryTab.moduleAdapter.notifyDataSetChanged();

			factoryTab.updateStats();
			
		} else {

			// kinds of already equipped module that clash with the selected one
			final int NO_CLASH = 0;
			final int BASE_CLASH = 1;
			final int BODY_CLASH = 2;
			final int FUEL_CLASH = 3;
			final int PROJECTILE_CLASH = 4;
		 
			// find next free slot
			final int freeModuleSlot = SaveData.findFreeModuleSlot(factoryTab.factory);

			if (SaveData.isModuleUnlocked(mod)) {

				if (freeModuleSlot == -1) {
					Toast.makeText(factoryTab.mainActivity, R.string.noFreeSlotUpgrade, Toast.LENGTH_SHORT).show();
				} else {
					int clash = NO_CLASH;

					// check whether a module of the same kind is already equipped
					for (int i = 0; i < 3; i++) {

						final Unlockable currentModule = SaveData.getChosenModule(mod.getCategory(), i);

						if (currentModule != null) {
							// Both modules must share the flag to clash; only one flag is tested
							// per pair, in this order.
							if (currentModule.isBase() && mod.isBase()) {
								clash = BASE_CLASH;
								break;
							} else if (currentModule.isBody() && mod.isBody()) {
								clash = BODY_CLASH;
								break;
							} else if (currentModule.isFlame() && mod.isFlame()) {
								clash = FUEL_CLASH;
								break;
							} else if (currentModule.isProjectile() && mod.isProjectile()) {
								clash = PROJECTILE_CLASH;
								break;
							}
						}
					}

					if (clash == NO_CLASH) {

						// choose it as the module in the first free upgrade slot
						SaveData.setChosenModule(freeModuleSlot, mod, factoryTab.factory);

						// add the module to the image
						factoryTab.factoryImage.addModule(mod);

						// update grid
						factoryTab.moduleAdapter.notifyDataSetChanged();

						factoryTab.updateStats();

					} else {

						// Each clash kind shows its own message, and nothing is equipped.
						switch (clash) {
							case BASE_CLASH:
								Toast.makeText(factoryTab.mainActivity, R.string.baseEquipped, Toast.LENGTH_SHORT).show();
								break;
							case BODY_CLASH:
								Toast.makeText(factoryTab.mainActivity, R.string.bodyEquipped, Toast.LENGTH_SHORT).show();
								break;
							case FUEL_CLASH:
								Toast.makeText(factoryTab.mainActivity, R.string.fuelEquipped, Toast.LENGTH_SHORT).show();
								break;
							case PROJECTILE_CLASH:
								Toast.makeText(factoryTab.mainActivity, R.string.projectileEquipped, Toast.LENGTH_SHORT).show();
								break;
						}
					}
				}

			} else {
				Toast.makeText(factoryTab.mainActivity, R.string.notUnlocked, Toast.LENGTH_SHORT).show();
				// Only opens the system that unlocks the module if the player has discovered it.
				if (SaveData.isSystemDiscovered(mod.getSystemNumber())) {
					factoryTab.mainActivity.getMainMenu().onSystemSelected(GameData.getSystem(mod.getSystemNumber()));
				}
			}
		}
	}
}
