/*
 * Toggles a tab: a click opens the fragment with id 15, or returns to the menu if menu state 15 is
 * already showing.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class SettingsTabClickListener implements View.OnClickListener {
    final StarmapScreen screen;

    SettingsTabClickListener(StarmapScreen screen) { this.screen = screen; }

    @Override
    public void onClick(View view) {
        // While the screen's tabsEnabled flag is false, clicks are ignored.
        if(screen.tabsEnabled) {
            if(screen.activity.getMenuState() != 15) {
                screen.activity.resetMenuSelection();
                screen.activity.switchFragment(15);
            } else {
                screen.activity.returnToMenu();
            }
        }
    }
}
