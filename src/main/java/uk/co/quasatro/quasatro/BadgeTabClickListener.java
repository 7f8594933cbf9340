/*
 * Toggles a tab: a click opens the fragment with id 14, or returns to the menu if menu state 14 is
 * already showing.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class BadgeTabClickListener implements View.OnClickListener {
    final StarmapScreen screen;

    BadgeTabClickListener(StarmapScreen screen) { this.screen = screen; }

    @Override
    public void onClick(View view) {
        // While the screen's tabsEnabled flag is false, clicks are ignored.
        if(screen.tabsEnabled) {
            if(screen.activity.getMenuState() != 14) {
                screen.activity.resetMenuSelection();
                screen.activity.switchFragment(14);
            } else {
                screen.activity.returnToMenu();
            }
        }
    }
}
