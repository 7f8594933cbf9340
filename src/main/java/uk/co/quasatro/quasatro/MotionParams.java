/*
 * Holds tuning values only, with no behaviour. Most fields are package-private and so are
 * reachable only from this package, while fastFree, canActSimultaneously and the two broken
 * modifiers are public.
 */
package uk.co.quasatro.quasatro;

/**
 * Mutable holder for the settings of one AI, as read from ai.xml; fields are read and written
 * directly.
 */
public final class MotionParams
{
	public boolean	fastFree;
	int		repairedEnough;
	public boolean	canActSimultaneously;
	float    lowResourceBonus;
	float    highResourceBonus;
	float    powerCoreModifier;
	float    highEnergyPracticalityScale;
	float    isBeingAttackedModifier;
	float    isPowerCoreModifier;
	float    buySpecialistPracticalityModifier;
	float    buildPlatformPracticalityModifier;
	float    defensiveValueThreshold;
	float    buildRepairThreshold;
	float    missedShotModifier;
	float    shotDownMyRocketModifier;
	float    freePracticalityModifier;
	float    buildWeaponPracticalityModifier;
	int				lowEnergy;
	float	    	cannonModifier;
	boolean	    	shotDownCountsAsMissed;
    float    sellCutOff;
    int				useChemistThreshold;
	float	    	laserModifier;
	int		    	highEnergy;
    float    isShootingAsteroidModifier;
    float    isShootingMeModifier;
    /**
     * These two are the only fields with defaults, 0.5 and -0.2; every other field starts at zero
     * or false until set.
     */
    public float    brokenWithBuilderModifier = 0.5f;
    public float    brokenModifier = -0.2f;
    float			launcherModifier;
    int period;
}
