/*
 * Ties the star map views to the game. The constructor shows the medal count and attaches click
 * listeners to nine tab views, and the gesture callbacks pass input on to the renderer held in
 * starmap. Scrolling pans and pinching zooms directly. A single tap starts a TapThread, whose
 * tapAt call may come back into onSystemSelected off the UI thread. The renderer sets starmap
 * through setStarmap from its own constructor, so gestures must not arrive before that renderer
 * exists. The tab listeners read tabsEnabled and activity from this object.
 */
package uk.co.quasatro.quasatro;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Represents the star map screen in the game, and how it's controlled with touch gestures
 */
public final class StarmapScreen implements GameGestureListener {
    /**
     * Null until the renderer's constructor calls setStarmap.
     */
    StarmapRenderer starmap;
    Main activity;

    FrameLayout root;

    /**
     * Every tab listener checks this, and while it is false all tab clicks are ignored.
     */
    boolean tabsEnabled = true;

    /**
     * Create the starmap screen
     * @param host the Quasatro activity representing the game
     * @param layout the layout holding the screen's views
     */
    public StarmapScreen(Main host, FrameLayout layout) {
        this.root = layout;
        this.activity = host;

        // Update the text at the top to show the current power
        updatePowerText();

        // Visibility depends on saved unlocks, so calling setupTabs again after an unlock
        // refreshes it and replaces the listeners.
        setupTabs();
    }

    public void setStarmap(StarmapRenderer renderer) {
        this.starmap = renderer;
    }

    public void setupTabs() {
        LinearLayout cannonTab = (LinearLayout) root.findViewById(R.id.cannonTab);
        LinearLayout launcherTab = (LinearLayout) root.findViewById(R.id.launcherTab);
        LinearLayout laserTab = (LinearLayout) root.findViewById(R.id.laserTab);
        LinearLayout specialistTab = (LinearLayout) root.findViewById(R.id.specialistTab);
        View logTab = root.findViewById(R.id.logTab);
        View tribeTab = root.findViewById(R.id.tribeTab);
        View badgeTab = root.findViewById(R.id.badgeTab);
        View settingsTab = root.findViewById(R.id.settingsTab);
        View forumTab = root.findViewById(R.id.forumTab);

        if(!SaveData.isLauncherUnlocked()) {
            // INVISIBLE rather than GONE keeps the tab's space in the layout, so the other tabs do
            // not shift.
            launcherTab.setVisibility(View.INVISIBLE);
        } else {
            launcherTab.setVisibility(View.VISIBLE);
        }

        if(!SaveData.isLaserUnlocked()) {
            laserTab.setVisibility(View.INVISIBLE);
        } else {
            laserTab.setVisibility(View.VISIBLE);
        }

        if(!SaveData.hasUnlockedSpecialist()) {
            specialistTab.setVisibility(View.INVISIBLE);
            // The header is found through the activity, not through root, by way of findViewById
            // below.
            findViewById(R.id.specialistHeader).setVisibility(View.INVISIBLE);
        } else {
            specialistTab.setVisibility(View.VISIBLE);
            findViewById(R.id.specialistHeader).setVisibility(View.VISIBLE);
        }

        // Listeners are attached even to hidden tabs. Each one holds this screen so it can read
        // tabsEnabled and reach the activity.
        cannonTab.setOnClickListener(new CannonTabClickListener(this));
        launcherTab.setOnClickListener(new LauncherTabClickListener(this));
        laserTab.setOnClickListener(new LaserTabClickListener(this));
        specialistTab.setOnClickListener(new SpecialistTabClickListener(this));
        logTab.setOnClickListener(new LogTabClickListener(this));
        tribeTab.setOnClickListener(new TribeTabClickListener(this));
        badgeTab.setOnClickListener(new BadgeTabClickListener(this));
        settingsTab.setOnClickListener(new SettingsTabClickListener(this));
        forumTab.setOnClickListener(new ForumTabClickListener(this));
    }

    public void addMedal() {
        GameData.incrementMedals();
        // Refreshes the label so the new count shows at once.
        updatePowerText();
    }

    /**
     * Update the power text with the current amount available.
     */
    public void updatePowerText() {
        TextView power = (TextView) root.findViewById(R.id.power);
        // The count is turned into text before it is set.
        power.setText(GameData.getMedals() + "");
    }

    /**
     * StarmapRenderer.tapAt calls this only when a system lies within the tap radius, so node is
     * non-null on that path.
     */
    public void onSystemSelected(TechNode node) {
        starmap.setSelected(node);
        // This may be running on a TapThread, so the sound is posted to the UI thread.
        activity.runOnUiThread(new StarmapClickSoundRunnable(this));
        // Maps node type to a fragment id: 0 to 1, 1 to 2, 2 to 3, 3 to 5 and 4 to 4. Any other
        // type only selects the system and plays the sound.
        switch(node.getType()) {
            case 0:
                activity.switchFragment(1);
                break;
            case 1:
                activity.switchFragment(2);
                break;
            case 2:
                activity.switchFragment(3);
                break;
            case 3:
                activity.switchFragment(5);
                break;
            case 4:
                activity.switchFragment(4);
                break;
        }
    }

    // Define some method calls that help us get objects from the activity layout
    public View findViewById(int resId) {
        // Searches all of the activity's views, not just root.
        return activity.findViewById(resId);
    }
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent event) {
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // pan divides the movement by zoom and clamps it to the bounds of the visible systems. At
        // zoom 0.5, a 10-pixel drag moves the camera 20 map units.
        starmap.pan(distanceX, distanceY);
        return false;
    }
    @Override
    public void onShowPress(MotionEvent event) {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // Every tap starts a new thread, so the system search in tapAt runs off the UI thread.
        TapThread thread = new TapThread(this, x, y);
        thread.start();
        return false;
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning true makes the detector report each factor relative to the previous event,
        // which matches zoom multiplying it in. For example, a factor of 1.1 at zoom 0.7 gives
        // 0.77, and the result is clamped to between 0.4 and 1.2.
        starmap.zoom(detector.getScaleFactor());
        return true;
    }
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the gesture, so onScale keeps being called.
        return true;
    }
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public void onTick() {

    }
}
