/*
 * Receives the answer from the forum dialog and, only on a yes, opens the address in the forumUrl
 * string resource with a VIEW intent, leaving the system to choose the app that handles it.
 */
package uk.co.quasatro.quasatro;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

final class ForumConfirmListener implements ForumChoiceListener {
    final StarmapScreen screen;

    ForumConfirmListener(StarmapScreen screen) { this.screen = screen; }

    @Override
    public void onChoiceMade(boolean choice) {
        // A false choice does nothing at all.
        if(choice) {
            // Open the forum link
            Resources r = screen.activity.getResources();
            String forumLink = r.getString(R.string.forumUrl);
            Intent i = new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(forumLink));
            screen.activity.startActivity(i);
        }
    }
}
