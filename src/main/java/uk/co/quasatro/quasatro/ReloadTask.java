package uk.co.quasatro.quasatro;

/**
 * Task to set up the activity's views once the data has loaded.
 */
final class ReloadTask implements Runnable {
    // Reference to the task holding the activity
    final LoadDataTask task;
    
    /**
     * Initialises the task with a reference to the background task (and through the task,
     * holds a reference to the activity).
     * @param task the background task
     */
    ReloadTask(final LoadDataTask task) {
        this.task = task;
    }

    /**
     * Sets up the activity's views.
     */
    public final void run() {
        // Reaches the activity through the finished task, so only one reference is held.
        task.activity.setUpViews();
    }
}
