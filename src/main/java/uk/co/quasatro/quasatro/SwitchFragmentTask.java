package uk.co.quasatro.quasatro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Task to show a different fragment in the left panel.
 */
final class SwitchFragmentTask implements Runnable {
    // Reference to the main activity
    final Main activity;
    // Holds ID of the fragment to show
    private final int fragmentId;
    // Medals gained (passed to fragment)
    private final int medals;

    /**
     * Initialises the task with a reference to the main activity,
     * the ID of the fragment to show, and the number of medals gained.
     * @param activity the activity
     * @param fragmentId the fragment ID to show
     * @param medals the number of medals gained
     */
    SwitchFragmentTask(final Main activity, final int fragmentId, final int medals) {
        // medals is read only for fragment 7, where it is passed on as "medals_gained".
        this.activity = activity;
        this.fragmentId = fragmentId;
        this.medals = medals;
    }

    /**
     * Switches the content of the left panel to show new content.
     */
    public final void run() {
        // Check menu state before changing it below
        if(activity.menuState == 12) {
            // Leaving the log tab, so update the message banner
            activity.updateMessageBanner();
        }
        // Create fragment and transaction objects
        Fragment newFragment = null;
        android.support.v4.app.FragmentTransaction transaction =
                activity.getSupportFragmentManager().beginTransaction();

        // Play the transition sound depending on the old menu state
        if(activity.menuState == 0) {
            SoundManager.playSound(SoundManager.fragmentInSound);
        } else {
            SoundManager.playSound(SoundManager.fragmentInOutSound);
        }

        // Get the tabs
        View cannonTab = activity.findViewById(R.id.cannonTab);
        View launcherTab = activity.findViewById(R.id.launcherTab);
        View laserTab = activity.findViewById(R.id.laserTab);
        View specialistTab = activity.findViewById(R.id.specialistTab);
        View logTab = activity.findViewById(R.id.logTab);
        View tribeTab = activity.findViewById(R.id.tribeTab);
        View badgeTab = activity.findViewById(R.id.badgeTab);
        View settingsTab = activity.findViewById(R.id.settingsTab);

        // Set the outgoing animation depending on the old menu state
        int effectAnimOut = R.anim.zoom_out;
        // States 8 to 15 are the tab panels; state 16 is the message panel.
        if(activity.menuState >= 8 && activity.menuState < 16) {
            // A tab was open, so slide it out
            effectAnimOut = R.anim.slide_out_left;
        } else if(activity.menuState == 16) {
            // Short disappear animation for the message
            effectAnimOut = R.anim.message_out;
        }
        int effectAnimIn = R.anim.zoom_in;

        // Create new fragment and set new menu state
        switch (fragmentId) {
        case 1: {
            newFragment = new LevelDetailsFragment();
            activity.menuState = 1;
            break;
        }

        case 2: {
            newFragment = new UnlockableDetailsFragment();
            // Update our current menu state
            activity.menuState = 2;
            break;
        }

        case 3: {
            newFragment = new UnlockableSpecialistFragment();
            // Update our current menu state
            activity.menuState = 3;
            break;
        }

        case 4: {
            newFragment = new WeaponFragment();
            // Update our current menu state
            activity.menuState = 4;
            break;
        }

        case 5: {
            newFragment = new WarpgateFragment();
            // Update our current menu state
            activity.menuState = 5;
            break;
        }

        case 7: {
            newFragment = new TribeProgressFragment();
            // Update our current menu state
            activity.menuState = 7;

            // Pass extra data to the fragment
            Bundle bundle = new Bundle();
            bundle.putInt("medals_gained", medals);
            newFragment.setArguments(bundle);
            break;
        }

        // Cases 8 to 10 reuse FactoryTabFragment; factory_id 0, 1 and 2 select cannon, launcher
        // and laser, matching the tab marked selected.
        case 8: {
            newFragment = new FactoryTabFragment();

            // Slide in from gameplay, or use the longer slide otherwise
            effectAnimIn = activity.menuState == 0 ? R.anim.slide_in_left : R.anim.slide_in_left_500;

            // Set the 'factory' level (see FactoryTabFragment)
            Bundle bundle = new Bundle();
            bundle.putInt("factory_id", 0);
            newFragment.setArguments(bundle);

            // Update our current menu state
            activity.menuState = 8;

            // Update selected tabs
            cannonTab.setSelected(true);
            launcherTab.setSelected(false);
            laserTab.setSelected(false);
            specialistTab.setSelected(false);
            logTab.setSelected(false);
            tribeTab.setSelected(false);
            badgeTab.setSelected(false);
            settingsTab.setSelected(false);
            break;
        }

        case 9: {
            newFragment = new FactoryTabFragment();

            // Slide in from gameplay, or use the longer slide otherwise
            effectAnimIn = activity.menuState == 0 ? R.anim.slide_in_left : R.anim.slide_in_left_500;

            // Set the 'factory' level (see FactoryTabFragment)
            Bundle bundle = new Bundle();
            bundle.putInt("factory_id", 1);
            newFragment.setArguments(bundle);

            // Update our current menu state
            activity.menuState = 9;

            // Update selected tabs
            cannonTab.setSelected(false);
            launcherTab.setSelected(true);
            laserTab.setSelected(false);
            specialistTab.setSelected(false);
            logTab.setSelected(false);
            tribeTab.setSelected(false);
            badgeTab.setSelected(false);
            settingsTab.setSelected(false);
            break;
        }

        case 10: {
            newFragment = new FactoryTabFragment();

            // Slide in from gameplay, or use the longer slide otherwise
            effectAnimIn = activity.menuState == 0 ? R.anim.slide_in_left : R.anim.slide_in_left_500;

            // Set the 'factory' level (see FactoryTabFragment)
            Bundle bundle = new Bundle();
            bundle.putInt("factory_id", 2);
            newFragment.setArguments(bundle);

            // Update our current menu state
            activity.menuState = 10;

            // Update selected tabs
            cannonTab.setSelected(false);
            launcherTab.setSelected(false);
            laserTab.setSelected(true);
            specialistTab.setSelected(false);
            logTab.setSelected(false);
            tribeTab.setSelected(false);
            badgeTab.setSelected(false);
            settingsTab.setSelected(false);
            break;
        }

        case 11: {
            newFragment = new SpecialistFragment();

            // Slide in from gameplay, or use the longer slide otherwise
            effectAnimIn = activity.menuState == 0 ? R.anim.slide_in_left : R.anim.slide_in_left_500;

            // Update our current menu state
            activity.menuState = 11;

            // Update selected tabs
            cannonTab.setSelected(false);
            launcherTab.setSelected(false);
            laserTab.setSelected(false);
            specialistTab.setSelected(true);
            logTab.setSelected(false);
            tribeTab.setSelected(false);
            badgeTab.setSelected(false);
            settingsTab.setSelected(false);
            break;
        }

        case 12: {
            newFragment = new LogFragment();

            // Slide in from gameplay, or use the longer slide otherwise
            effectAnimIn = activity.menuState == 0 ? R.anim.slide_in_left : R.anim.slide_in_left_500;

            // Update our current menu state
            activity.menuState = 12;

            // Update selected tabs
            cannonTab.setSelected(false);
            launcherTab.setSelected(false);
            laserTab.setSelected(false);
            specialistTab.setSelected(false);
            logTab.setSelected(true);
            tribeTab.setSelected(false);
            badgeTab.setSelected(false);
            settingsTab.setSelected(false);
            break;
        }

        case 13: {
            newFragment = new TribeFragment();

            // Slide in from gameplay, or use the longer slide otherwise
            effectAnimIn = activity.menuState == 0 ? R.anim.slide_in_left : R.anim.slide_in_left_500;

            // Update our current menu state
            activity.menuState = 13;

            // Update selected tabs
            cannonTab.setSelected(false);
            launcherTab.setSelected(false);
            laserTab.setSelected(false);
            specialistTab.setSelected(false);
            logTab.setSelected(false);
            tribeTab.setSelected(true);
            badgeTab.setSelected(false);
            settingsTab.setSelected(false);
            break;
        }

        case 14: {
            newFragment = new BadgesTabFragment();

            // Slide in from gameplay, or use the longer slide otherwise
            effectAnimIn = activity.menuState == 0 ? R.anim.slide_in_left : R.anim.slide_in_left_500;

            // Update our current menu state
            activity.menuState = 14;

            // Update selected tabs
            cannonTab.setSelected(false);
            launcherTab.setSelected(false);
            laserTab.setSelected(false);
            specialistTab.setSelected(false);
            logTab.setSelected(false);
            tribeTab.setSelected(false);
            badgeTab.setSelected(true);
            settingsTab.setSelected(false);
            break;
        }

        case 15: {
            newFragment = new SettingsFragment();

            // Slide in from gameplay, or use the longer slide otherwise
            effectAnimIn = activity.menuState == 0 ? R.anim.slide_in_left : R.anim.slide_in_left_500;

            // Update our current menu state
            activity.menuState = 15;

            // Update selected tabs
            cannonTab.setSelected(false);
            launcherTab.setSelected(false);
            laserTab.setSelected(false);
            specialistTab.setSelected(false);
            logTab.setSelected(false);
            tribeTab.setSelected(false);
            badgeTab.setSelected(false);
            settingsTab.setSelected(true);
            break;
        }

        case 16: {
            // Create new message fragment
            newFragment = new NewMessageFragment();
            // Short zoom in animation for the message
            effectAnimIn = R.anim.message_in;
            // Update our current menu state
            activity.menuState = 16;
            break;
        }

        default:
            // Not recognised
            break;
        }

        if(newFragment != null) {
            // Set the in and out animations
            transaction.setCustomAnimations(effectAnimIn, effectAnimOut);
            // Replace the old fragment in the left panel
            transaction.replace(R.id.leftPanel, newFragment, "leftPanelFragment");
            // Display the fragment which was just added
            transaction.commitAllowingStateLoss();
        } else {
            // Error fragment not set
            GameLog.error("Main", "Error: switchFragment(), fragmentId not recognised");
        }
    }
}
