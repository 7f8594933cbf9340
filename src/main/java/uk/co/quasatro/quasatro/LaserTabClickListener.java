/*
 * Toggles a tab: a click opens the fragment with id 10, or returns to the menu if menu state 10 is
 * already showing.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class LaserTabClickListener implements View.OnClickListener {
    final StarmapScreen screen;

    LaserTabClickListener(StarmapScreen screen) { this.screen = screen; }

    @Override
    public void onClick(View view) {
        // While the screen's tabsEnabled flag is false, clicks are ignored.
        if(screen.tabsEnabled) {
            if(screen.activity.getMenuState() != 10) {
                screen.activity.resetMenuSelection();
                screen.activity.switchFragment(10);
            } else {
                screen.activity.returnToMenu();
            }
        }
    }
}
