/*
 * Shows the tribe screen: the current level's bonuses from GameData.getTribeStat, then either the
 * next level's summary with a medal progress bar or a max-level message. Label text joins resource
 * strings fetched once in onCreate with values read in onCreateView, so onCreate must run first.
 * The dismiss button returns to the menu.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public final class TribeFragment extends Fragment {
    Main mainActivity;
    private View rootView;
    private String tribeLevelPrefix;
    private String maxUpgradesPrefix;
    private String maxSpecialistsPrefix;
    private String bonusDamagePrefix;
    private String bonusArmourPrefix;
    private String maxLevelText;
    private String neededForLevelPrefix;
    private String neededForLevelSuffix;
    private String neededForLevelSingularSuffix;
    private String bonusHpPrefix;
    private String specialistSlotsPrefix;
    private String resourceGenPrefix;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainActivity = (Main) getActivity();
        // Each prefix carries a trailing space so the value can be appended directly. For example,
        // the level label reads prefix, space, 4.
        Resources resources = getActivity().getResources();
        tribeLevelPrefix = resources.getString(R.string.tribeLevel) + " ";
        maxUpgradesPrefix = resources.getString(R.string.maxUpgradesEquipped) + " ";
        maxSpecialistsPrefix = resources.getString(R.string.maxSpecialistsInBattle) + " ";
        bonusDamagePrefix = resources.getString(R.string.bonusDamage) + " ";
        bonusArmourPrefix = resources.getString(R.string.bonusArmour) + " ";
        bonusHpPrefix = resources.getString(R.string.bonusHp) + " ";
        specialistSlotsPrefix = resources.getString(R.string.specialistSlots) + " ";
        resourceGenPrefix = resources.getString(R.string.baseResourceGeneration) + " ";
        maxLevelText = resources.getString(R.string.maxLevelString);
        neededForLevelPrefix = resources.getString(R.string.neededForLevelString1) + " ";
        // The suffixes carry a leading space instead, so the medal count sits between two spaces.
        neededForLevelSuffix = " " + resources.getString(R.string.neededForLevelString2);
        neededForLevelSingularSuffix = " " + resources.getString(R.string.neededForLevelString2Single);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.tribe, container, false);
        ((ImageButton) this.rootView.findViewById(R.id.dismiss_level_button)).setOnClickListener(new TribeDismissListener(this));
        // The level is read once and used for both the current and the next stats, so the two rows
        // agree.
        int currentLevel = GameData.getTribeLevel();
        BonusSummary currentLevelStats = GameData.getTribeStat(currentLevel);
        TextView levelLabel = (TextView) this.rootView.findViewById(R.id.tribeLevel);
        TextView upgradesLabel = (TextView) this.rootView.findViewById(R.id.maxUpgrades);
        TextView specsLabel = (TextView) this.rootView.findViewById(R.id.maxSpecialists);
        TextView damageLabel = (TextView) this.rootView.findViewById(R.id.bonusDamage);
        TextView armourLabel = (TextView) this.rootView.findViewById(R.id.bonusArmour);
        TextView hpLabel = (TextView) this.rootView.findViewById(R.id.bonusHp);
        TextView specSlotsLabel = (TextView) this.rootView.findViewById(R.id.specialistSlots);
        TextView resourceGenLabel = (TextView) this.rootView.findViewById(R.id.baseResourceGeneration);
        levelLabel.setText(this.tribeLevelPrefix + currentLevel);
        upgradesLabel.setText(this.maxUpgradesPrefix + currentLevelStats.getUpgradesPerWeapon());
        specsLabel.setText(this.maxSpecialistsPrefix + currentLevelStats.getSpecialistsIntoBattle());
        damageLabel.setText(this.bonusDamagePrefix + currentLevelStats.getDamage(true));
        armourLabel.setText(this.bonusArmourPrefix + currentLevelStats.getArmour(true));
        hpLabel.setText(this.bonusHpPrefix + currentLevelStats.getHp());
        specSlotsLabel.setText(this.specialistSlotsPrefix + currentLevelStats.getSpecialistSlots(true));
        resourceGenLabel.setText(this.resourceGenPrefix + currentLevelStats.getResourceGeneration(true));
        // A null stat for the next level is treated as the top level.
        BonusSummary nextLevelStats = GameData.getTribeStat(currentLevel + 1);
        TextView nextLevelLabel = (TextView) this.rootView.findViewById(R.id.nextLevel);
        TextProgressBar levelBar = (TextProgressBar) this.rootView.findViewById(R.id.tribeLevelBar);
        if (nextLevelStats != null) {
            nextLevelLabel.setText(nextLevelStats.getSummary());
            int playerMedals = GameData.getMedals();
            // Example: the current level needs 10 medals, the next needs 25, and the player holds
            // 18. This gives 7 still needed, a bar progress of 8 and a bar maximum of 15.
            int medalsNeededForNextLevel = nextLevelStats.getMedalsRequired() - playerMedals;
            int progress = playerMedals - currentLevelStats.getMedalsRequired();
            int total = nextLevelStats.getMedalsRequired() - currentLevelStats.getMedalsRequired();
            TextView neededForLevelLabel = (TextView) this.rootView.findViewById(R.id.neededForLevel);
            // Exactly one medal needed picks the singular suffix. Any other count, including 0 or
            // less, uses the plural.
            if (medalsNeededForNextLevel != 1) {
                neededForLevelLabel.setText(this.neededForLevelPrefix + medalsNeededForNextLevel + this.neededForLevelSuffix);
            } else {
                neededForLevelLabel.setText(this.neededForLevelPrefix + medalsNeededForNextLevel + this.neededForLevelSingularSuffix);
            }
            // The bar measures only the span between the two levels' thresholds, not medals
            // counted from zero.
            levelBar.setMax(total);
            levelBar.setProgress(progress);
        } else {
            nextLevelLabel.setText(this.maxLevelText);
        }
        return this.rootView;
    }
}
