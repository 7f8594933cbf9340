/*
 * Dismisses the warpgate page by clearing the menu selection and then returning to the main menu.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class WarpgateDismissListener implements View.OnClickListener {
    final WarpgateFragment owner;

    WarpgateDismissListener(WarpgateFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.mainActivity.resetMenuSelection();
        this.owner.mainActivity.returnToMenu();
    }
}
