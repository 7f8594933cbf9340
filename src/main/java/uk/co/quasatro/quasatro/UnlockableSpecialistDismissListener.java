/*
 * Dismisses the specialist detail page by first clearing the main activity's menu selection and
 * then returning to the main menu.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class UnlockableSpecialistDismissListener implements View.OnClickListener {
    final UnlockableSpecialistFragment owner;

    UnlockableSpecialistDismissListener(UnlockableSpecialistFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.mainActivity.resetMenuSelection();
        this.owner.mainActivity.returnToMenu();
    }
}
