/*
 * Instead of switching fragments, a click shows a confirmation dialog whose answer goes to a
 * ForumConfirmListener. Nothing happens while tabs are disabled.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class ForumTabClickListener implements View.OnClickListener {
    final StarmapScreen screen;

    ForumTabClickListener(StarmapScreen screen) { this.screen = screen; }

    @Override
    public void onClick(View view) {
        // Ask the player if they want to visit the forum
        if(screen.tabsEnabled) {
            android.support.v4.app.FragmentManager support = screen.activity.getSupportFragmentManager();
            GotoForumDialog fd = new GotoForumDialog();
            fd.setChoiceListener(new ForumConfirmListener(screen));
            // The tag names the dialog in the support FragmentManager.
            fd.show(support, "fragment_forum_dialog");
        }
    }
}
