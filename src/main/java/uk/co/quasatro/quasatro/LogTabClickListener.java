/*
 * Toggles a tab: a click opens the fragment with id 12, or returns to the menu if menu state 12 is
 * already showing.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class LogTabClickListener implements View.OnClickListener {
    final StarmapScreen screen;

    LogTabClickListener(StarmapScreen screen) { this.screen = screen; }

    @Override
    public void onClick(View view) {
        // While the screen's tabsEnabled flag is false, clicks are ignored.
        if(screen.tabsEnabled) {
            if(screen.activity.getMenuState() != 12) {
                screen.activity.resetMenuSelection();
                screen.activity.switchFragment(12);
            } else {
                screen.activity.returnToMenu();
            }
        }
    }
}
