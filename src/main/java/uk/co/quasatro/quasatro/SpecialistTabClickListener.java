/*
 * Toggles a tab: a click opens the fragment with id 11, or returns to the menu if menu state 11 is
 * already showing.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class SpecialistTabClickListener implements View.OnClickListener {
    final StarmapScreen screen;

    SpecialistTabClickListener(StarmapScreen screen) { this.screen = screen; }

    @Override
    public void onClick(View view) {
        // While the screen's tabsEnabled flag is false, clicks are ignored.
        if(screen.tabsEnabled) {
            if(screen.activity.getMenuState() != 11) {
                screen.activity.resetMenuSelection();
                screen.activity.switchFragment(11);
            } else {
                screen.activity.returnToMenu();
            }
        }
    }
}
