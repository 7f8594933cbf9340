/*
 * Returns to the main menu when the tribe screen's dismiss button is pressed.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class TribeDismissListener implements View.OnClickListener {
    final TribeFragment owner;

    TribeDismissListener(TribeFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.mainActivity.returnToMenu();
    }
}
