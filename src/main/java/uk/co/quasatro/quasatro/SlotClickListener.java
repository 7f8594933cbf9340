/*
 * Starts the purchase for the slot given at construction. For slot 11 it also recounts progress
 * and resets the main menu right after starting, before billing answers.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class SlotClickListener implements android.view.View.OnClickListener {
    final BadgeListAdapter parent;

    private final int slot;
    
	SlotClickListener(BadgeListAdapter parent, int slot) {
		super();
		this.parent = parent;
		this.slot = slot;
	}
	
	public final void onClick(View v) {
		parent.startPurchase(slot);
		if(slot == 11) {
			GameData.calculateProgress();
			parent.activity.resetMainMenu();
		}
	}
}
