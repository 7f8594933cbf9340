package uk.co.quasatro.quasatro;

import java.util.ArrayList;

/**
 * Per-level tower configuration, filled in piece by piece by Level's setters.
 */
public final class Tower {
	// Reference to the parent level
	final Level level;
	// Tower name
	String name;
	// Position the tower is placed at
	Point position;
	// List of points for the tower
	ArrayList<Point> points;
	// Credits the tower starts with
	int startCredits;
	// Is the tower enabled for cannon weapon?
	boolean cannonEnabled;
	/**
	 * Each *Set flag is true once the matching *Enabled value has been set explicitly by
	 * Level.setTowerEnabled.
	 */
	boolean cannonSet;
	// Is the tower enabled for launcher weapon?
	boolean launcherEnabled;
	boolean launcherSet;
	// Is the tower enabled for laser weapon?
	boolean laserEnabled;
	boolean laserSet;
	// Specialists equipped in each slot
	Specialist[] slots;
	// Are the slots locked?
	boolean[] slotLocked;
	// Upgrade modules which can be used
	ArrayList<Unlockable> upgrades;
	// Specialist slot count, or -1 to keep the tribe's
	int slotCount;
	/**
	 * Credits the core generates each cycle, or -1 for the tribe's value.
	 */
	int generation;
	// Name of the AI that plays this tower; empty for none
	String aiName;
	// Name of the allied tower, which the AI does not target
	String allyName;
	// Marks the tower the player controls
	boolean playerControlled;

	public Tower(Level level, String name) {
		this.level = level;
		// Initialise arrays
		this.slots = new Specialist[3];
		this.slotLocked = new boolean[3];
		// Initialise the rest of the properties
		this.name = name;
		this.points = new ArrayList<Point>();
		this.upgrades = new ArrayList<Unlockable>();
		// Empty rather than null so readers can use the name without a null check.
		this.aiName = "";
		for(int slotIndex = 0; slotIndex < slotLocked.length; slotIndex++) {
			// Unlock each slot by default
			slotLocked[slotIndex] = false;
		}
	}
}
