/*
 * Dismisses the weapon detail page by clearing the menu selection and then returning to the main
 * menu.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class WeaponDismissListener implements View.OnClickListener {
    final WeaponFragment owner;

    WeaponDismissListener(WeaponFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.mainActivity.resetMenuSelection();
        this.owner.mainActivity.returnToMenu();
    }
}
