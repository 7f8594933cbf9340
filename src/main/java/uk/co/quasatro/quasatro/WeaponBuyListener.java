/*
 * Handles the buy button on the weapon detail page, choosing the unlock and the follow-up screen
 * by the weapon's name.
 */
package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.Toast;

/**
 * Unlocks the shown weapon when the player has at least the medals it requires; no medals are
 * taken.
 */
final class WeaponBuyListener implements View.OnClickListener {
    final WeaponFragment owner;
    WeaponBuyListener(WeaponFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View v) {
        int playerMedals = GameData.getMedals();
        int weaponCost = this.owner.weapon.getMedalsRequired();
        if (playerMedals >= weaponCost) {
            Toast.makeText(this.owner.mainActivity, this.owner.weapon.getDisplayName() + " " + this.owner.unlockedText + "!", Toast.LENGTH_LONG).show();
            SoundManager.playSound(SoundManager.unlockSound);
            // The menu selection is cleared before any fragment switch, whichever name matches.
            this.owner.mainActivity.resetMenuSelection();
            // As in WeaponFragment, names are matched by reference. A name matching neither
            // literal unlocks nothing and switches no fragment, though the tabs are still rebuilt.
            if (this.owner.weapon.getName() == "launcher") {
                SaveData.unlockLauncher();
                this.owner.mainActivity.switchFragment(9);
            } else if (this.owner.weapon.getName() == "laser") {
                SaveData.unlockLaser();
                this.owner.mainActivity.switchFragment(10);
            }
            this.owner.mainActivity.setupTabs();
            return;
        }
        // With too few medals, the listener shows a long toast, plays the wrong sound and moves to
        // fragment 14.
        Toast.makeText(this.owner.mainActivity, this.owner.insufficientMedalsText, Toast.LENGTH_LONG).show();
        SoundManager.playSound(SoundManager.wrongSound);
        this.owner.mainActivity.switchFragment(14);
    }
}
