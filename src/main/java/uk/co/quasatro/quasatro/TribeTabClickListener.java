/*
 * Toggles a tab: a click opens the fragment with id 13, or returns to the menu if menu state 13 is
 * already showing.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class TribeTabClickListener implements View.OnClickListener {
    final StarmapScreen screen;

    TribeTabClickListener(StarmapScreen screen) { this.screen = screen; }

    @Override
    public void onClick(View view) {
        // While the screen's tabsEnabled flag is false, clicks are ignored.
        if(screen.tabsEnabled) {
            if(screen.activity.getMenuState() != 13) {
                screen.activity.resetMenuSelection();
                screen.activity.switchFragment(13);
            } else {
                screen.activity.returnToMenu();
            }
        }
    }
}
