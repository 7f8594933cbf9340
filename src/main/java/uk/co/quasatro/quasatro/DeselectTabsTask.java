package uk.co.quasatro.quasatro;

import android.view.View;

/**
 * Task to deselect the given tabs.
 */
final class DeselectTabsTask implements Runnable {
    // Reference to the main activity
    final Main activity;
    // Holds references to the views
    private final View cannonTab;
    private final View launcherTab;
    private final View laserTab;
    private final View specialistTab;
    private final View logTab;
    private final View tribeTab;
    private final View badgeTab;
    private final View settingsTab;

    /**
     * Initialises the task with a reference to the main activity and the view for each tab.
     * @param activity the activity
     * @param cannonTab the cannon tab (factory)
     * @param launcherTab the launcher tab (factory)
     * @param laserTab the laser tab (factory)
     * @param specialistTab the specialist tab
     * @param logTab the log tab
     * @param tribeTab the tribe tab
     * @param badgeTab the badges tab
     * @param settingsTab the settings tab
     */
    DeselectTabsTask(final Main activity, final View cannonTab, final View launcherTab,
            final View laserTab, final View specialistTab, final View logTab,
            final View tribeTab, final View badgeTab, final View settingsTab) {
        this.activity = activity;
        this.cannonTab = cannonTab;
        this.launcherTab = launcherTab;
        this.laserTab = laserTab;
        this.specialistTab = specialistTab;
        this.logTab = logTab;
        this.tribeTab = tribeTab;
        this.badgeTab = badgeTab;
        this.settingsTab = settingsTab;
    }

    /**
     * Deselect the tabs.
     */
    public final void run() {
        // The tab views are captured at construction, so they must still belong to the current
        // layout when this runs.
        cannonTab.setSelected(false);
        launcherTab.setSelected(false);
        laserTab.setSelected(false);
        specialistTab.setSelected(false);
        logTab.setSelected(false);
        tribeTab.setSelected(false);
        badgeTab.setSelected(false);
        settingsTab.setSelected(false);
    }
    
}
