/*
 * Toggles a tab: a click opens the fragment with id 8, or returns to the menu if menu state 8 is
 * already showing.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class CannonTabClickListener implements View.OnClickListener {
    final StarmapScreen screen;

    CannonTabClickListener(StarmapScreen screen) { this.screen = screen; }

    @Override
    public void onClick(View view) {
        // While the screen's tabsEnabled flag is false, clicks are ignored.
        if(screen.tabsEnabled) {
            if(screen.activity.getMenuState() != 8) {
                screen.activity.resetMenuSelection();
                screen.activity.switchFragment(8);
            } else {
                screen.activity.returnToMenu();
            }
        }
    }
}
