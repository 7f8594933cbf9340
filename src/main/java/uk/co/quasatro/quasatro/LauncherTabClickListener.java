/*
 * Toggles a tab: a click opens the fragment with id 9, or returns to the menu if menu state 9 is
 * already showing.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class LauncherTabClickListener implements View.OnClickListener {
    final StarmapScreen screen;

    LauncherTabClickListener(StarmapScreen screen) { this.screen = screen; }

    @Override
    public void onClick(View view) {
        // While the screen's tabsEnabled flag is false, clicks are ignored.
        if(screen.tabsEnabled) {
            if(screen.activity.getMenuState() != 9) {
                screen.activity.resetMenuSelection();
                screen.activity.switchFragment(9);
            } else {
                screen.activity.returnToMenu();
            }
        }
    }
}
