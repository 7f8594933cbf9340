/*
 * Builds the level-won screen from the fragment arguments "levelnumber" and the booleans
 * "mission1" to "mission3". It shows the level and mission texts, saves newly earned medals and
 * plays a delayed appearance animation for each medal it awards or upgrades. missionDone records
 * which medal animations have finished. An entry is cleared when its animation starts and set back
 * by MissionAnimationListener, and the OK button stays disabled until all three are true. OK then
 * moves on with the count of new medals or returns to the menu.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Level win screen.
 */
public final class LevelWinFragment extends Fragment {

    private Level level;
    private TechNode reward;
    private Main activity;
    private View rootView;
    private String systemSuffix;
    private String inThePrefix;
    /**
     * There is one flag per mission slot, and true means nothing is waiting in that slot.
     */
    boolean[] missionDone = new boolean[3];
    private Animation[] animations;
    private MissionAnimationListener[] animationListeners;
    /**
     * The number of medals won for the first time on this screen; onOkClicked passes it on.
     */
    private int winCount;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        level = GameData.getLevel(getArguments().getInt("levelnumber"));
        reward = GameData.getSystem(level.getSystemNumber());
        // activity must be set before loadAnimations, which uses it as the Context.
        activity = (Main) getActivity();
        final Resources resources = getActivity().getResources();
        systemSuffix = " " + resources.getString(R.string.system);
        inThePrefix = resources.getString(R.string.inThe) + " ";
        loadAnimations();
        winCount = 0;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.level_win, container, false);
        final Bundle bundle = getArguments();
        final boolean[] missionSuccesses = {bundle.getBoolean("mission1"),
                bundle.getBoolean("mission2"), bundle.getBoolean("mission3")};
        final TextView levelName  = (TextView) rootView.findViewById(R.id.level_name);
        levelName.setText(inThePrefix + level.getName() + systemSuffix);
        final TextView winText  = (TextView) rootView.findViewById(R.id.winText);
        winText.setText(level.getWinText());
        final ArrayList<Mission> missions = level.getObjectives();
        setMissionTexts(missions);
        final ImageView[] medals = new ImageView[]{
                (ImageView) rootView.findViewById(R.id.missionTick1),
                (ImageView) rootView.findViewById(R.id.missionTick2),
                (ImageView) rootView.findViewById(R.id.missionTick3)};
        // Every slot is reset to true so that slots with no animation, unused ones included, never
        // keep the button disabled.
        missionDone[0] = true;
        missionDone[1] = true;
        missionDone[2] = true;
        // Counts the animations started, so the k-th awarded medal uses animation slot k whatever
        // its mission index. The fixed arrays of three expect at most three missions.
        int animationCount = 0;
        // Example: mission 1 earned before and unlocked, mission 2 won now, mission 3 failed. This
        // gives winCount 1, slot 0 used for index 1, and missionDone [true, false, true].
        for (int i = 0; i < missions.size(); i++) {
            // For a medal earned before, the hardcore medal is shown if it is already unlocked.
            // Otherwise, if badge 12 is enabled, the medal is upgraded to hardcore with an
            // animation and saved.
            if (level.isMedalEarned(i)) {
                if (level.isMedalUnlocked(i)) {
                    medals[i].setImageResource(R.drawable.hardcore_medal);
                } else {
                    if (SaveData.isBadgeEnabled(GameData.getBadge(12).getUnlockKey())) {
                        medals[i].setImageResource(R.drawable.hardcore_medal);
                        animationListeners[animationCount].setAnimationIndex(i);
                        medals[i].startAnimation(animations[animationCount]);
                        missionDone[i] = false;
                        animationCount++;
                        SaveData.markHardcoreLevelComplete(level.getLevelId(), i);
                    }
                }
            } else {
                // A newly won medal adds to winCount and its completion is saved. If badge 12 is
                // enabled, the hardcore medal is also saved and replaces the new-medal image.
                if (missionSuccesses[i]) {
                    winCount++;
                    activity.addMedal();
                    animationListeners[animationCount].setAnimationIndex(i);
                    medals[i].startAnimation(animations[animationCount]);
                    medals[i].setImageResource(R.drawable.new_medal);
                    missionDone[i] = false;
                    animationCount++;
                    SaveData.markLevelComplete(level.getLevelId(), i);
                    if (SaveData.isBadgeEnabled(GameData.getBadge(12).getUnlockKey())) {
                        medals[i].setImageResource(R.drawable.hardcore_medal);
                        SaveData.markHardcoreLevelComplete(level.getLevelId(), i);
                    }
                } else {
                    // A failed mission hides its medal, which still keeps its place in the layout.
                    medals[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        activity.updateGameController();
        final Button okButton = (Button) rootView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new OkClickListener(this));
        // Enables OK at once when no animation was started.
        updateOkButton();
        activity.resetMenuSelection();
        // The log message for the system reward is added only when the reward has unlock info and
        // SaveData reports the message as new.
        if (reward.getUnlockInfo() != null) {
            if (SaveData.isNewLogMessage(reward)) {
                activity.addLogMessage(reward);
            }
        }
        return rootView;
    }

    private void setMissionTexts(final ArrayList<Mission> missions) {
        final RelativeLayout[] missionLayouts = {(RelativeLayout) rootView.findViewById(R.id.missionLayout1),
                (RelativeLayout) rootView.findViewById(R.id.missionLayout2),
                (RelativeLayout) rootView.findViewById(R.id.missionLayout3)};
        TextView[] missionTexts = {
                (TextView) rootView.findViewById(R.id.missionText1),
                (TextView) rootView.findViewById(R.id.missionText2),
                (TextView) rootView.findViewById(R.id.missionText3)};
        for (int i = 0; i < missions.size(); i++) {
            missionTexts[i].setText(MathUtil.bulletText(missions.get(i).getDescription()));
        }
        // Hides the layouts of unused slots; a level with two missions hides the third.
        for (int i = missions.size(); i < 3; i++) {
            missionLayouts[i].setVisibility(View.GONE);
        }
    }

    private void loadAnimations() {
        animations = new Animation[3];
        animations[0] = AnimationUtils.loadAnimation(activity, R.anim.delayed_appearance1);
        animations[1] = AnimationUtils.loadAnimation(activity, R.anim.delayed_appearance2);
        animations[2] = AnimationUtils.loadAnimation(activity, R.anim.delayed_appearance3);
        // Each animation gets its own listener, and that listener's index is set just before the
        // animation starts.
        animationListeners = new MissionAnimationListener[3];
        for (int i = 0; i < 3; i++) {
            animationListeners[i] = new MissionAnimationListener(this);
            animations[i].setAnimationListener(animationListeners[i]);
        }
    }

    final void updateOkButton() {
        for (int i = 0; i < missionDone.length; i++) {
            GameLog.debug("TEST", "Animations " + i + " finished?" + missionDone[i]);
        }
        final Button okButton = (Button) rootView.findViewById(R.id.okButton);
        // Stays disabled while any medal animation is still running.
        if (missionDone[0] && missionDone[1] && missionDone[2]) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    public final void onOkClicked() {
        // If any new medal was won, moves on through switchFragment with the win count; if not,
        // goes straight back to the menu.
        if (winCount > 0) {
            activity.switchFragment(7, winCount);
        } else {
            activity.returnToMenu();
        }
    }

}
