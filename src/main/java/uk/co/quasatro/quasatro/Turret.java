package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Base tower type. Stats are set through setters after construction, and the calc methods combine
 * them with module and upgrade modifiers selected by a type code.
 */
public abstract class Turret {
	protected String name;
	protected int[] impactSounds;
	
	public final String getName() {
		return name;
	}
	
	/**
	 * The parent GameState object, set through setController().
	 */
	protected GameState controller;
	
	/**
	 * Image resource identifier for use on menu in context view.
	 */
	protected int contextImage;
	
	/**
	 * Image resource identifier for the button.
	 */
	protected int buttonImage;
	
	/**
	 * Image resource identifier for use on star map hex.
	 */
	protected int starmapImage;

	/**
	 * Messages collected for this turret, one per line.
	 */
	protected ArrayList<String> messages;
	
	protected String accuracyLabel, damageLabel, armourLabel;
	/**
	 * Constructor. Stores the names and image identifiers and loads the
	 * stat labels from the resources.
	 */
	public Turret(String name, String displayName, int contextImage, int buttonImage, Resources res) {
		
		// name must be set before the starmap lookup, which looks for a drawable called "starmap_"
		// + name. Android's getIdentifier returns 0 when no such drawable exists.
		this.name = name;
		this.displayName = displayName;
		
		this.contextImage = contextImage;
		this.buttonImage = buttonImage;
		
		// Starmap image identifier is derived from the weapon name above.
		starmapImage = res.getIdentifier("starmap_" + this.name, "drawable", getClass().getPackage().getName());
		
		messages = new ArrayList<String>();
		
		accuracyLabel = res.getString(R.string.accuracyColon);
		armourLabel = res.getString(R.string.armourColon);
		damageLabel = res.getString(R.string.damageColon);

	}
	
	/**
	 * Fires the weapon from the given square.
	 */
	public void onFire(Square square) {
		// Implementors should do nothing by default
	}
	
	/**
	 * Performs any special initialization process required when constructing a weapon.
	 */
	public void onBuild(Square square) {
		// Implementors should do nothing by default
	}
	
	/**
	 * Performs special update logic associated with the particular weapon class.
	 */
	public void onUpdate(Square square, long times) {
		// Implementors should do nothing by default
	}
	
	/**
	 * Performs special user action associated with the particular weapon class
	 */
	public boolean onAction(Square square, int actionCode) {
		// Implementors should do nothing by default
		return false;
	}
	
	
	// Begin properties
	public final int getContextImage() {
		return contextImage;
	}
	
	public final int getStarmapImage() {
		return starmapImage;
	}
	
	/* ======================== Getters and setters ======================= */
	public String getDescription(Square square) {
		// Implementors should do nothing by default
		return null;
	}
	
	/**
	 * Uses the controller passed in, not the field.
	 */
	public final String describeStatus(Square square, GameState controller) {
		return armourLabel + calcArmour(square.getPlanet().getModulesFor(this), square.getNodeUpgrades(),
				square.getPlanet().getColour(), (square.getPlanet() == controller.getLocalPlayer()));
	}
	
	public void bindProgress(TextProgressBar bar, Square square) {
		// Implementors should hide the progress bar by default
		bar.setVisibility(ProgressBar.INVISIBLE);
	}

	public final int getButtonImage() {
		return buttonImage;
	}
	
	

	@Override
	public String toString() {
		return name;
	}

	
	public final void setController(GameState controller) {
		this.controller = controller;
	}
	
	public final void setReloadTime(int newReloadTime) {
		reloadTime = newReloadTime;
	}
 
	private int reloadTime; 
	public final void setCost(int newCost) {
		cost = newCost;
	}
 
	private int cost;
	public final void setAttackPower(int newPower) {
		attackPower = newPower;
	}
 
	private int attackPower;

	public final void setFiringRange(int newRange) {
		firingRange = newRange;
	}

	private int firingRange;

	public final void setArmour(int newArmour) {
		armour = newArmour;
	}
 
	public final void setRotationStep(int newStep) {
		rotationStep = newStep;
	}

	public final void setSpeed(int newSpeed) {
		speed = newSpeed;
	}
	
	public final void setAccuracy(int newAccuracy) {
		accuracy = newAccuracy;
	}
	
	public final void setUnlock(String newUnlockText, int newMedalsRequired) {
		unlockText = newUnlockText;
		medalsRequired = newMedalsRequired;
	}
	
	public final String getUnlockText() {
		return unlockText;
	}
	
	public final int getMedalsRequired() {
		return medalsRequired;
	}
		
	public final void setProjectileHealth(int health) {
		projectileHealth = health;
	}
	
	private int armour, rotationStep, speed, projectileHealth, accuracy;
	
	private String unlockText, displayName;
	private int medalsRequired;

	
	public final String getDisplayName() {
		return displayName;
	}
	
	/**
	 * The tribe bonus is added before modifiers are applied, so upgrades scale it too.
	 */
	public final int calcDamage(Unlockable[] modules, Specialist[] upgrades, 
			int tribeId, boolean localPlayer) {
		return applyModifiers(modules, upgrades, attackPower + GameData.getTribeStat(tribeId).getDamage(localPlayer),
				1);
	}
	
	public final int calcArmour(Unlockable[] modules, Specialist[] upgrades, 
			int tribeId, boolean localPlayer) {
		return applyModifiers(modules, upgrades, armour + GameData.getTribeStat(tribeId).getArmour(localPlayer),
				4);
	}
	
	public final int calcFiringRange(Unlockable[] modules, Specialist[] upgrades) {
		// Add upgrade bonuses to base value.
		return applyModifiers(modules, upgrades, firingRange, 5);
	}
	
	/**
	 * Modules and upgrades speed reloading by dividing the time. Reload 1000 with one module
	 * fraction of 0.25 gives 1000 / 1.25 = 800.
	 */
	public final int calcReloadTime(Unlockable[] modules, Specialist[] upgrades) {
		// Add upgrade bonuses to base value.
		double multiplier = 1;
		if(modules != null) {
			for(int i = 0; i < modules.length; i++) {
				if(modules[i] != null) {
					multiplier += modules[i].getModuleFraction();
				}
			}
		}
		if(upgrades != null) {
			for(int i = 0; i < upgrades.length; i++) {
				if(upgrades[i] != null) {
					multiplier += upgrades[i].getEffectRatio(0);
				}
			}
		}
		return (int)(reloadTime / multiplier);
	}
	
	public final int calcCost(Unlockable[] modules, Specialist[] upgrades) {
		// Add upgrade bonuses to base value.
		return applyModifiers(modules, upgrades, cost, 6);
	}
	
	public final int calcSpeed(Unlockable[] modules, Specialist[] upgrades) {
		// Add upgrade bonuses to base value.
		return applyModifiers(modules, upgrades, speed, 7);
	}
	
	/**
	 * Scales a base of 100, so a module sum of 20 with no upgrades gives 120 / 100 = 1.2.
	 * Truncation before the division keeps two decimal places.
	 */
	public static double calcMultiplier(Unlockable[] modules, Specialist[] upgrades) {
		// Add upgrade bonuses to base value.
		return applyModifiers(modules, upgrades, 100, 9) / 100D;
	}
	
	public final int calcRotationStep(Unlockable[] modules) {
		if(modules == null) {
			return rotationStep;
		}
		else {
			return rotationStep;
		}
	}
	/**
	 * Base capacity is one shot. Only modules change it.
	 */
	public static int calcShotCapacity(Unlockable[] modules) {
		// Add upgrade bonuses to base value.
		return applyModifiers(modules, null, 1, 10);
	}
	
	/**
	 * Sums the special amounts of all upgrades. A null array gives 0.
	 */
	public int calcAmmo(Specialist[] upgrades) {
		if (upgrades != null){
			int totalOrdinance = 0;
			for(int i = 0; i < upgrades.length; i++) {
				if(upgrades[i] != null) {
					totalOrdinance += upgrades[i].getSpecialAmount();
				}
			}
			return totalOrdinance;
		}
		return 0;
	}
	
	public final int calcAccuracy(Unlockable[] modules) {
		// Add upgrade bonuses to base value.
		return applyModifiers(modules, null, accuracy, 12);
	}
	
	/**
	 * Base 0, so the result is the module sum alone.
	 */
	public static int calcEnemyAccuracy(Unlockable[] modules) {
		// Add upgrade bonuses to base value.
		return applyModifiers(modules, null, 0, 13);
	}
	
	/**
	 * Returns the values of the first module that has a special module, or null if none does.
	 */
	public static int[] getShape(Unlockable[] modules) {
		// Return the shape of the first module we find
		if(modules != null) {
			for(int i = 0; i < modules.length; i++) {
				if(modules[i] != null) {
					UpgradeStat stat = modules[i].getSpecialModule();
					if(stat != null) {
						return stat.getValues();
					}
				}
			}
		}
		return null;
	}
 
	/**
	 * (base + module sum) x (1 + sum of upgrade ratios), truncated toward zero. Base 10, modules
	 * +5 and ratios 0.25 and 0.5 give 15 x 1.75 = 26.25, then 26.
	 */
	private static int applyModifiers(Unlockable[] modules, Specialist[] upgrades, int base, int type) {
		double sum = ((double) sumModules(modules, type)) + ((double) base);
		double ratio = 1;
		if(upgrades != null) {
			for(int i = 0; i < upgrades.length; i++) {
				if(upgrades[i] != null) {
					ratio += upgrades[i].getEffectRatio(type);
				}
			}
		}
		return (int)(sum * ratio);
	}
	
	/**
	 * A null array contributes 0.
	 */
	public static int sumModules(Unlockable[] modules, int type) {
		if (modules != null) {
			int sum = 0;
			for(int i = 0; i < modules.length; i++) {
				if(modules[i] != null) {
					sum += modules[i].getModuleValue(type);
				}
			}
			return sum;
		}
		return 0;
	}

	/**
	 * Shots per 1000 units of reload time. A reload of 800 gives 1.25.
	 */
	private double calcRateOfFire(Unlockable[] modules) {
		return 1000f / (double)calcReloadTime(modules, null);
	}
	
	/**
	 * Shown as rate x 100, rounded: 1.25 becomes "125".
	 */
	public final String getRateText(Unlockable[] modules) {
		return Long.valueOf(Math.round(calcRateOfFire(modules) * 100)).toString();
	}
	
	public final void setFiringDuration(int frames) {
		firingDuration = frames;
	}
	
	public final void setBuildDuration(int frames) {
		buildDuration = frames;
	}
	
	public final int getFiringDuration() {
		return firingDuration;
	}
	
	public final int getBuildDuration() {
		return buildDuration;
	}
	// No sprite names by default
	public String getBaseSpriteName() {
		return null;
	}
	
	public String getTurretSpriteName() {
		return null;
	}
	
	public String getShellSpriteName() {
		return null;
	}
	private int firingDuration, buildDuration;
	
	public String getEffectSpriteName() {
		return null;
	}
	
	// End animation code
	
	// Begin graphics code
	
	public final ArrayList<String> getMessages() {
		return messages;
	}
	
	public final void addMessage(String message) {
		// Each message ends with the platform line separator.
		messages.add(message + System.getProperty("line.separator"));
	}
	
	/**
	 * Draws the tower.
	 */
	public abstract void draw(com.b.font.Scene canvas, int x, int y, String behaviour, Design design, int frame,
			int angle, float scale, boolean damaged, Square square);
	
	public abstract void drawProjectile(com.b.font.Scene canvas, Projectile projectile, int x, int y, float centreOffset);
	public abstract String getBaseImage(Design design, boolean damaged);
	public abstract String getTurretImage(Design design, boolean damaged);

	public abstract void populateButtons(ContextButtons buttons, Square square);
	
	public abstract boolean isTargeting();

	public abstract Tuning getAnimation();
	
}
