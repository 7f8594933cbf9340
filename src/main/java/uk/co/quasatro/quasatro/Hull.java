/*
 * Holds a hull's name, the Turret modules it allows, an explosion Tuning, and five angle tables
 * that TileUtils builds from the hull name. Each angle method asks the turret for its rotation
 * step given the owner's modules and answers from the table for a step of 45 or 90; any other step
 * gets a fixed fallback. Angle numbers are indices into those tables, so findAngleNumber,
 * nearestAngleNumber, nextAngle and angleAt must see the same step for a given turret and owner.
 */
package uk.co.quasatro.quasatro;

/// <summary>
/// Hull class.
/// This class defines a hull type and the turret angles it allows.
/// </summary>
public final class Hull {
	
	public Hull(String theName, Turret[] theOptions, Tuning theExplosion) {
		// Initialise rotation angles:
		angles45 = TileUtils.getWideRotations(theName);
		angles90 = TileUtils.getSparseRotations(theName);
		aimAngles45 = TileUtils.getDiagonalRotations(theName);
		aimAngles90 = TileUtils.getNarrowRotations(theName);
		angleSteps = TileUtils.getFullRotations(theName);
		options = theOptions;
		explosion = theExplosion;
		name = theName;
	}
	
	// Helper methods for turret rotation:
	public int findAngleNumber(int theAngle, Turret theModule, Design theOwner) {
		GameLog.debug("Hull", theModule+" isAllowedAngle "+theAngle+"?");
		// Returns the index of an exact match in the table for the step, -1 when the angle is not
		// in that table, and 0 for any step other than 45 or 90.
		if (theModule.calcRotationStep(theOwner.getModulesFor(theModule)) == 45) {
			GameLog.debug("Hull", "Rotation step is 45");
			for (int index = 0; index < angles45.length; index++) {
				if (theAngle == angles45[index]) {
					GameLog.debug("Hull", "Yes allowed, angleNumber = "+index);
					return index;
				}
			}
			GameLog.debug("Hull", "Not allowed, returning -1");
			return -1;
		} else if (theModule.calcRotationStep(theOwner.getModulesFor(theModule)) == 90) {
			GameLog.debug("Hull", "Rotation step is 90");
			for (int index = 0; index < angles90.length; index++) {
				if (theAngle == angles90[index]) {
					GameLog.debug("Hull", "Yes allowed, angleNumber = "+index);
					return index;
				}
			}
			GameLog.debug("Hull", "Not allowed, returning -1");
			return -1;
		} else {
			GameLog.debug("Hull", "No rotation step, returning 0");
			return 0;
		}
	}
	
	public int nearestAngleNumber(int theAngle, Turret theModule, Design theOwner) {
		// A linear scan for the smallest angleDifference. Ties keep the earlier index because the
		// comparison is strict, and an empty table returns 0.
		if (theModule.calcRotationStep(theOwner.getModulesFor(theModule)) == 45) {
			GameLog.debug("Hull", "Rotation step is 45");
			int delta;
			int nearest=0;
			int nearestDelta=999;
			for (int index = 0; index < angles45.length; index++) {
				delta = MathUtil.angleDifference(theAngle, angles45[index]);
				GameLog.debug("Hull", "Delta"+index+" = "+delta);
				if (delta < nearestDelta) {
					nearestDelta = delta;
					nearest = index;
				}
			}
			return nearest;
		} else if (theModule.calcRotationStep(theOwner.getModulesFor(theModule)) == 90) {
			GameLog.debug("Hull", "Rotation step is 90");
			int delta;
			int nearest=0;
			int nearestDelta=999;
			for (int index = 0; index < angles90.length; index++) {
				delta = MathUtil.angleDifference(theAngle, angles90[index]);
				if (delta < nearestDelta) {
					nearestDelta = delta;
					nearest = index;
				}
			}
			return nearest;
		} else {
			GameLog.debug("Hull", "No rotation step, returning 0");
			return 0;
		}
	}
	
	public boolean contains(Turret theModule) {
		boolean result = false;
		// Compares by reference, so only the exact Turret instances given to the constructor
		// match.
		for (int index = 0; index < options.length; index++) {
			if (theModule == options[index]) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public int nextAngle(int theNumber, Turret theModule, Design theOwner) {
		int next = theNumber+1;
		// Wraps to 0 past the last index of the step's table; for example, with eight entries, 7
		// gives 0. For any other step it never wraps and returns theNumber + 1.
		if ((theModule.calcRotationStep(theOwner.getModulesFor(theModule)) == 45 && next == angles45.length) ||
			(theModule.calcRotationStep(theOwner.getModulesFor(theModule)) == 90 && next == angles90.length)) {
			return 0;
		} else {
			return next;
		}
	}
	
	public int angleAt(int theNumber, Turret theModule, Design theOwner) {
		// A PowerCoreWeapon whose step is neither 45 nor 90 reads the full angleSteps table. Any
		// other module with such a step, or a number out of range, gives -1.
		int[] angles;
		if (theModule.calcRotationStep(theOwner.getModulesFor(theModule)) == 45) {
			angles = angles45;
		} else if (theModule.calcRotationStep(theOwner.getModulesFor(theModule)) == 90) {
			angles = angles90;
        } else if (theModule.getClass() == PowerCoreWeapon.class) {
        	angles = angleSteps;
        } else {
        	return -1;
        }
        if (theNumber < angles.length && theNumber >= 0) {
        	return angles[theNumber];
        } else {
        	return -1;
        }
	}
	
	public int aimAngle(int theAngle, Turret theModule, Design theOwner) {
		// A one-entry aim table fixes the angle, while a two-entry table is a range that
		// clampAngle bounds theAngle to. Steps other than 45 or 90 log a warning and return 0.
		if (theModule.calcRotationStep(theOwner.getModulesFor(theModule)) == 45) {
			if (aimAngles45.length == 1) {
				return aimAngles45[0];
			} else {
				return MathUtil.clampAngle(theAngle, aimAngles45[0], aimAngles45[1]);
			}
		} else if (theModule.calcRotationStep(theOwner.getModulesFor(theModule)) == 90) {
			if (aimAngles90.length == 1) {
				return aimAngles90[0];
			} else {
				return MathUtil.clampAngle(theAngle, aimAngles90[0], aimAngles90[1]);
			}
		} else
		{
			GameLog.warn("Hull", "Warning aiming angle requested for "+theModule.name);
			return 0;
		}
	}
	
	public Tuning getExplosion() {
		return explosion;
	}
	
	public String getName() {
		return name;
	}
	
    // *********************************************************************
    // ATTRIBUTES
    // ********************************************************************
	
	private String name;
	
	private int[] angles45;
	private int[] angles90;
	private int[] aimAngles45;
	private int[] aimAngles90;
	private int[] angleSteps;
	private Turret[] options;
	
	private Tuning explosion;
	
	
}
