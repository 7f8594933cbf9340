/*
 * Starts the weapon's try level, taken from the current selection's requirement, as gameplay
 * without modules.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class WeaponTryListener implements View.OnClickListener {
    final WeaponFragment owner;

    WeaponTryListener(WeaponFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.mainActivity.startGameplayWithoutModules(this.owner.tryLevel.getLevelId());
    }
}
