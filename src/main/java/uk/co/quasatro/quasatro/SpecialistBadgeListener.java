/*
 * Sends the player to fragment 14. It is attached to the specialist buy button when a required
 * badge is not yet enabled.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class SpecialistBadgeListener implements View.OnClickListener {
    final UnlockableSpecialistFragment owner;

    SpecialistBadgeListener(UnlockableSpecialistFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.mainActivity.switchFragment(14);
    }
}
