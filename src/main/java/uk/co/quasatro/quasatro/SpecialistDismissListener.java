/*
 * Returns to the main menu when the specialist picker's dismiss button is pressed, leaving the
 * menu selection as it is.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class SpecialistDismissListener implements View.OnClickListener {
    final SpecialistFragment owner;

    SpecialistDismissListener(SpecialistFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.mainActivity.returnToMenu();
    }
}
