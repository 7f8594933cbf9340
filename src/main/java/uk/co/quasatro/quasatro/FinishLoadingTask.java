package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.TextView;

/**
 * Hides the loading view and shows the play label.
 */
final class FinishLoadingTask implements Runnable {
    // Pointer to the main activity
    final Main activity;

    /**
     * Initialises the task with a reference to the main activity.
     * @param activity the activity
     */
    FinishLoadingTask(final Main activity) {
        // Must run on the UI thread because it changes views.
        this.activity = activity;
    }

    /**
     * Updates the UI to remove the loading messages.
     */
    public final void run() {
        // Hide the loading view
        (activity.findViewById(R.id.loading)).setVisibility(View.INVISIBLE);
        // Set the message to 'Play' instead of 'Loading'
        ((TextView)activity.findViewById(R.id.clickToPlay)).setText(R.string.play);
        // Logged after the label change so the message marks the end of the visible loading state.
        GameLog.info("LoadTask", "Fully loaded!");
    }
}
