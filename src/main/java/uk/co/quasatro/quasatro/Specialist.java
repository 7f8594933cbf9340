/*
 * Describes one specialist: its number, text, resolved drawable ids, unlock requirements and a
 * list of effects, which are also indexed by stat type. During play, applyEffects repairs a node's
 * four slots for effect types 2 and 3, and getMaxProgress gives the progress bar length from the
 * same effects. getEffectRatio and getSpecialAmount read single values by type. Effects must be
 * added through addEffect so the list and the by-type index stay in step.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

public class Specialist {

    private int badgesRequired;
    private int cost;
    private int number;
    protected Tuning explosion;
    private String description;
    private int imageResource;
    private int greyImageResource;
    private int buttonImageResource;
    private int starmapImageResource;
    private String imageName;
    private int medalsRequired;
    /**
     * Kept in insertion order and read by applyEffects, getMaxProgress, describe and the zoom
     * dialog.
     */
    private ArrayList<UpgradeStat> effects = new ArrayList<UpgradeStat>();
    /**
     * Keyed by stat type; a second effect of the same type replaces the first here, though both
     * stay in effects.
     */
    private SparseArray<UpgradeStat> effectsByType = new SparseArray<UpgradeStat>();
    /**
     * False until enableProgress is called; decides whether updateProgressBar shows the bar.
     */
    private boolean progressEnabled = false;
    private int systemNumber;

    public Specialist(final Context context, final int number, final String name, final String description, final String imageName, final int medalsRequired) {
        this.number = number;
        this.name = name;
        this.description = description;
        this.imageName = imageName;
        if (imageName != null) {
            // getIdentifier returns 0 when no drawable has that name, and the checks below replace
            // each 0 with an engineer drawable. When imageName is null, all four ids stay 0 and
            // all four fall back.
            this.imageResource = context.getResources().getIdentifier(imageName, "drawable", this.getClass().getPackage().getName());
            this.greyImageResource = context.getResources().getIdentifier(imageName + "_grey", "drawable", this.getClass().getPackage().getName());
            this.buttonImageResource = context.getResources().getIdentifier(imageName + "_button", "drawable", this.getClass().getPackage().getName());
            this.starmapImageResource = context.getResources().getIdentifier("starmap_" + imageName, "drawable", this.getClass().getPackage().getName());
        }
        if (this.imageResource == 0) {
            GameLog.warn("Specialist", "Warning: Invalid resource name for 'image' given for Specialist: " + name);
            this.imageResource = R.drawable.specialist_engineer;
        }
        if (this.greyImageResource == 0) {
            GameLog.warn("Specialist", "Warning: Could not find 'grey' image: " + name);
            this.greyImageResource = R.drawable.specialist_engineer_grey;
        }
        if (this.buttonImageResource == 0) {
            GameLog.warn("Specialist", "Warning: Could not find 'button' image: " + name);
            this.buttonImageResource = R.drawable.specialist_engineer_button;
        }
        if (this.starmapImageResource == 0) {
            GameLog.warn("Specialist", "Warning: Could not find 'starmap' image: " + name);
            this.starmapImageResource = R.drawable.starmap_specialist_engineer;
        }
        this.medalsRequired = medalsRequired;

        // Every specialist starts with this default explosion.
        if (explosion == null) {
            explosion = new Tuning( 1.5f, false, 0, 0, 3, 0, 0, 360, 0.7f, 1.5f, 0, 0 );
        }
    }

    /**
     * Effect type 2 repairs all four slots by its first value. Type 3 repairs them only when they
     * are broken. Other types are ignored here.
     */
    public void applyEffects(final Node node, final GameState gameState) {
        for (final UpgradeStat effect : effects) {
            switch (effect.getStatType()) {
            case 2:
                // values[0] is the amount given to every slot's repair; values[1] is the progress
                // maximum that getMaxProgress reads for this effect.
                int repairAmount = effect.getValues()[0];
                node.getBottomRightSlot().repair(repairAmount, gameState, true);
                node.getBottomLeftSlot().repair(repairAmount, gameState, true);
                node.getTopRightSlot().repair(repairAmount, gameState, true);
                node.getTopLeftSlot().repair(repairAmount, gameState, true);
                break;
            case 3:
                int rebuildAmount = effect.getValues()[0];
                node.getBottomRightSlot().repair(rebuildAmount, gameState, false);
                node.getBottomLeftSlot().repair(rebuildAmount, gameState, false);
                node.getTopRightSlot().repair(rebuildAmount, gameState, false);
                node.getTopLeftSlot().repair(rebuildAmount, gameState, false);
                break;
            }
        }
    }

    /**
     * Returns this specialist to the node owner's stock; does nothing if it is not in the owner's
     * list.
     */
    public final void removeFromNode(final Node node) {
        final int index = node.getPlanet().indexOfWeapon(this);
        if (index >= 0) {
            node.getPlanet().addWeaponCount(index);
        }
    }

    public final int getImageId() {
        return imageResource;
    }

    public void updateProgressBar(final TextProgressBar progressBar, final Node node) {
        if (progressEnabled) {
            final int maxProgress = this.getMaxProgress();

            // The node's timer is shown against getMaxProgress, so a timer of 150 with a maximum
            // of 300 fills half the bar.
            final int currentProgress = node.getTimer();
            progressBar.setMax(maxProgress);
            progressBar.setProgress(currentProgress);
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    public void configureButtons(final Design faction, final ContextButtons contextButtons) {
        // Only button 0, the remove button with its text cleared, is shown; buttons 1 and 2 are
        // hidden.
        contextButtons.getButton(0).setImageResource(R.drawable.button_remove);
        contextButtons.getButton(0).setVisibility(View.VISIBLE);
        contextButtons.getButton(0).setText("");
        contextButtons.getButton(1).setVisibility(View.INVISIBLE);
        contextButtons.getButton(2).setVisibility(View.INVISIBLE);
    }

    public void applyChoice(final Node node, final int actionNumber, final GameState gameState) {
        // Only action 1 does anything, calling node.assignWeapon with 0; other action numbers are
        // ignored.
        if (actionNumber == 1)
            node.assignWeapon(gameState, 0);
    }

    public final int getButtonImageResource() {
        return buttonImageResource;
    }

    public String describe(final Design faction) {
        // Uses only the first effect's text, or an empty string when there are no effects.
        return effects.size() > 0 ? effects.get(0).toString() : "";
    }

    public int getMaxProgress() {
        // 100000 is the fallback when no type 2 or 3 effect exists. If several exist, the last in
        // the list wins: one type 2 effect with values {5, 300} gives 300.
        int result = 100000;

        for (final UpgradeStat effect : effects) {
            switch (effect.getStatType()) {
            case 2:
            case 3:
                result = effect.getValues()[1];
                break;
            }
        }

        return result;
    }

    public final Tuning getExplosion() {
        return explosion;
    }

    public final void addEffect(final UpgradeStat upgradeStat) {
        effects.add(upgradeStat);
        // Updating both collections keeps by-type lookups in step with the list.
        effectsByType.put(upgradeStat.getStatType(), upgradeStat);
    }

    public final int getNumber() {
        return number;
    }

    public final String getDescription() {
        return description;
    }

    public final int getImageResource() {
        return imageResource;
    }

    public final int getMedalsRequired() {
        return medalsRequired;
    }

    /**
     * Returns the internal list itself, so anything added through it bypasses effectsByType.
     */
    public final ArrayList<UpgradeStat> getEffects() {
        return effects;
    }

    public final void enableProgress() {
        progressEnabled = true;
    }

    /**
     * name is set in the constructor and used in warnings. displayName is never set in this class
     * and is read by the zoom dialog.
     */
    String name;
    String displayName;

    public final void setCost(final int cost) {
        this.cost = cost;
    }

    public final int getCost() {
        return cost;
    }

    public final double getEffectRatio(final int statType) {
        final UpgradeStat upgradeStat = effectsByType.get(statType);
        if (upgradeStat != null) {
            // values[0] is a percentage, so 25 gives 0.25; 0.0 when the specialist has no effect
            // of this type.
            return upgradeStat.getValues()[0] / 100.0;
        }
        return 0.0;
    }

    public final int getGreyImageResource() {
        return greyImageResource;
    }

    public final int getSpecialAmount() {
        // The first value of the stat type 11 effect, or 0 when there is none.
        final UpgradeStat upgradeStat = effectsByType.get(11);
        if (upgradeStat != null) {
            return upgradeStat.getValues()[0];
        }

        return 0;
    }

    public final int getBadgesRequired() {
        return badgesRequired;
    }

    public final void setBadgesRequired(final int badgesRequired) {
        this.badgesRequired = badgesRequired;
    }

    public final String getImageName() {
        return imageName;
    }

    public final int getSystemNumber() {
        return systemNumber;
    }

    public final void setSystemNumber(final int systemNumber) {
        this.systemNumber = systemNumber;
    }

    public final int getStarmapImageResource() {
        return starmapImageResource;
    }

}
