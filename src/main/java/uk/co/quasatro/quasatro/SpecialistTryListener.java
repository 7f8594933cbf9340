/*
 * Starts the specialist's try level, the current selection's requirement, as gameplay without
 * modules.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class SpecialistTryListener implements View.OnClickListener {
    final UnlockableSpecialistFragment owner;

    SpecialistTryListener(UnlockableSpecialistFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.mainActivity.startGameplayWithoutModules(this.owner.tryLevel.getLevelId());
    }
}
