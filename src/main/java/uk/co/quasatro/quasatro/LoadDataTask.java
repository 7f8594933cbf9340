package uk.co.quasatro.quasatro;

import android.os.AsyncTask;

/**
 * Task to load the game data in the background.
 */
final class LoadDataTask extends AsyncTask {
    // Reference to the main activity
    final Main activity;

    /**
     * Initialises the task with a reference to the activity.
     * @param activity the activity
     */
    LoadDataTask(final Main activity) {
        this.activity = activity;
    }
    
    /**
     * Loads the data, then refreshes the views on the UI thread.
     * @param ignored the type (always Void)
     * @return nothing
     */
    @Override
    protected Object doInBackground(final Object... ignored) {
        // Check for cancelling between steps
        if (!isCancelled()) {
            GameData.loadWeapons(activity);
            if (!isCancelled()) {
                // Mark game as fully loaded
                GameData.markLoaded();
                GameLog.info("LoadTask", "Data loaded!");
                // Refresh the views now that it is fully loaded
                activity.runOnUiThread(new ReloadTask(this));
            }
        }
        return null;
    }

    /**
     * No UI updates, so no implementation.
     * @param ignore the data type (always Void)
     */
    @Override
    protected void onProgressUpdate(final Object... ignore) {
    }
}
