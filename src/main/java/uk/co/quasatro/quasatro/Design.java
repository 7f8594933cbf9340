/*
 * Keeps one side's economy and loadout: credits, four weapon slots with charge counts and
 * placement usage, four turret types, and a nine-entry module table, plus score, counters and
 * settings from configure. Turret index 0 has no modules. Turrets 1–3 each own three consecutive
 * module entries, so index i maps to modules[(i-1)*3] through modules[(i-1)*3+2]. Placement is
 * capped by slots. tryUseWeapon checks the combined usage of slots 1–3 against the cap and charges
 * credits, while tryAddUsage checks one slot's count and charges nothing. An AiController plan
 * exists only when an AI name is given.
 */
package uk.co.quasatro.quasatro;

public final class Design {
	
	/**
	 * Spendable balance; totalCredits counts everything ever earned and spentCredits everything
	 * paid out.
	 */
	protected int credits;
	
	/**
	 * slots stays 0 until setSlots or configure is called, so tryAddUsage and hasFreeSlot return
	 * false before then.
	 */
	private int slots, totalCredits, spentCredits, score;
	
	protected Specialist[] weapons;
	/**
	 * weaponCounts holds remaining charges per weapon slot (consumed by useWeapon); slotUsage
	 * counts placements per slot.
	 */
	protected int[] weaponCounts, slotUsage;
	protected Turret[] turrets;
	protected AiController plan;
	protected Node core;
	protected String designName;
	
	/**
	 * This is a flat table of three module slots for each of turrets 1–3.
	 */
	private Unlockable[] modules;
	
	private int maxHealth, repairThreshold, mass;

	private int colour, fireCount, buildCount, extraCount;

	
	public Design(int startCredits, String name, String aiName, String allyName) {
		super();
		// Credits start at 0 and the starting amount goes through earnCredits, so totalCredits
		// includes it.
		credits = 0;
		totalCredits = 0; spentCredits = 0;
		score = 0;
		weapons = new Specialist[4];
		weaponCounts = new int[4];
		slotUsage = new int[4];
		turrets = new Turret[4];
		modules = new Unlockable[9];
		fireCount = 0; buildCount = 0;
		extraCount = 0;
		this.maxHealth = 100;
		// This is half of 100, giving 50. configure does not recompute it.
		this.repairThreshold = maxHealth >> 1;
		this.mass = 10;
		this.colour = 1;
		
		earnCredits(startCredits);
		
		for(int i = 0; i < weapons.length; i++) {
			weaponCounts[i] = 0;
			slotUsage[i] = 0;
		}
		designName = name;
		// An empty AI name leaves plan null, so hasPlan returns false and refresh must not be
		// called.
		if(!aiName.equals("")) {
			plan = new AiController(this, aiName, allyName);
		}
	}

	public final void setCore(Node core) {
		this.core = core;
	}

	public final void earnCredits(int bounty) {
		totalCredits += bounty;
		credits += bounty;
	}
	
	public final boolean spendCredits(int cost) {
		// Spending exactly the balance succeeds: 100 credits and cost 100 gives true with 0 left.
		if(credits < cost) {
			return false;
		}
		else {
			spentCredits += cost;
			credits -= cost;
			return true;
		}
	}
	
	public final int getCredits() {
		return credits;
	}
	
	public final boolean useWeapon(int slot) {
		if(slot >= 0 && slot < weapons.length && weaponCounts[slot] > 0) {
			weaponCounts[slot]--;
			return true;
		}
		return false;
	}
	
	public final boolean hasWeapon(int slot) {
		return slot >= 0 && slot < weapons.length && weaponCounts[slot] > 0;
	}
	
	public final void addWeaponCount(int slot) {
		// The slot must be 0–3, because this method has no range check.
		weaponCounts[slot]++;
	}
	
	public final int indexOfWeapon(Specialist wpn) {
		for(int i = 0; i < weapons.length; i++) {
			// Matches by reference, not by weapon number.
			if(weapons[i] == wpn){
				return i;
			}
		}
		return -1;
	}
	
	public final int findWeaponSlot(int number) {
		// Search weapon array by unique ID
		for(int i = 0; i < weapons.length; i++) {
			// Returns the first slot holding a weapon with this number, or -1.
			if(weapons[i] != null && weapons[i].getNumber() == number) {
				return i;
			}
		}
		return -1;
	}
	
	public final boolean hasWeaponType(int number) {
		// Search weapon array by unique ID
		for(int i = 0; i < weapons.length; i++) {
			if(weapons[i] != null && weapons[i].getNumber() == number) {
				return true;
			}
		}
		return false;
	}
	
	public final int indexOfTurret(Turret turret) {
		for(int i = 0; i < turrets.length; i++) {
			if(turrets[i] == turret){
				return i;
			}
		}
		return -1;
	}
	
	public final Specialist getWeapon(int index) {
		if(index >= 0 && index < weapons.length) {
			return weapons[index];
		}
		else {
			return null;
		}
	}
	
	public final Turret getTurret(int index) {
		if(index >= 0 && index < turrets.length) {
			return turrets[index];
		}
		else {
			return null;
		}
	}

	public final boolean tryAddUsage(int slotNumber) {
		// This caps each slot by itself at slots placements, without touching credits.
		if(slotNumber >= 0 && slotNumber < slotUsage.length && slotUsage[slotNumber] < slots) {
			// Place the weapon
			slotUsage[slotNumber]++;
			return true;
		}
		return false;
	}
	
	public final boolean tryUseWeapon(int slotNumber) {
		// weapons[slotNumber] must be non-null. A failed purchase leaves usage unchanged. With
		// slots 3 and usage {0,1,1,0}, the total is 2, so one more placement is allowed if the
		// cost can be paid.
		if(slotNumber >= 0 && slotNumber < slotUsage.length && hasFreeSlot()) {
			// Buy the weapon
			if(spendCredits(weapons[slotNumber].getCost())) {
				// Place the weapon
				slotUsage[slotNumber]++;
				return true;
			}
		}
		return false;
	}
	
	// Returns the total usage over the specialist slots 1 to 3
	public final int getTotalUsage() {
		int sum = 0;
		// Slot 0 is excluded from the total, and so from the hasFreeSlot check.
		for(int i = 1; i < 4; i++) {
			sum += slotUsage[i];
		}
		return sum;
	}
	
	// Return the largest usage over the specialist slots 1 to 3
	public final int getMaxUsage() {
		int max = 0;
		for(int i = 1; i < 4; i++) {
			max = Math.max(slotUsage[i], max);
		}
		return max;
	}
	
	public final int[] getUsage() {
		// Returns the live array, so callers' writes change this design's usage.
		return slotUsage;
	}
	
	public final void setSlots(int val) {
		slots = val;
	}
	
	public final boolean hasPlan() {
		return plan != null;
	}
	
	public final AiController getPlan() {
		return plan;
	}
	
	public final Node getCore() {
		return core;
	}

	public final int[] getWeaponCounts() {
		return weaponCounts;
	}
		
	/**
	 * Return the user friendly name of this design.
	 */
	@Override
	public final String toString() {
		return designName;
	}
	
	
	/**
	 * Adds the specified number of points to this design's score
	 */
	public final void addScore(int pts) {
		score += pts;
	}
	
	public final int getScore() {
		return score;
	}

	
	public final int getTotalCredits() {
		return totalCredits;
	}
	
	public final int getSpentCredits() {
		return spentCredits;
	}
	
	public final int getSlots() {
		return slots;
	}
	
	public final int getMaxHealth() {
		return maxHealth;
	}
	
	public final int getRepairThreshold() {
		return repairThreshold;
	}
	
	public final int getMass() {
		return mass;
	}
	
	/**
	 * Only colour, health, slots and mass change; repairThreshold keeps its constructor value.
	 */
	public final void configure(int colour, int health, int slots, int mass) {
		this.colour = colour;
		this.maxHealth = health;
		this.slots = slots;
		GameLog.debug("Colour", "colour = " + this.toString() + ", slots = " + slots);
		this.mass = mass;
	}
	
	public final int getColour() {
		return colour;
	}
	
	public final Specialist[] getWeapons() {
		return weapons;
	}
	
	
	public final boolean hasFreeSlot() {
		return getTotalUsage() < slots;
	}

	public final boolean hasModules() {
		for(int i = 0; i < modules.length; i++) {
			if(modules[i] != null) {
				// We have at least one module, stop
				return true;
			}
		}
		// None found
		return false;
	}
	
	public final void incrementFireCount() {
		fireCount++;
	}
	
	public final void incrementBuildCount() {
		buildCount++;
	}
	
	public final int getFireCount() {
		return fireCount;
	}
	
	public final int getBuildCount() {
		return buildCount;
	}
	
	public final void refresh() {
		// Requires a plan; see hasPlan.
		plan.clearAllyName();
	}
	
	public final void setCredits(int count) {
		credits = count;
	}
	
	/**
	 * Returns the three module slots of the turret specified by weapon,
	 * or null if the turret is not found at an index above 0.
	 */
	public final Unlockable[] getModulesFor(Turret weapon) {
		// For example, turret index 2 returns modules[3], [4] and [5] in a new array. Index 0 or
		// -1 (not found) returns null.
		int index = indexOfTurret(weapon);
		if(index > 0) {
			Unlockable[] result = new Unlockable[3];
			result[0] = modules[(index - 1) * 3];
			result[1] = modules[(index - 1) * 3 + 1];
			result[2] = modules[(index - 1) * 3 + 2];
			return result;
		}
		return null;
	}
	
	public final void addModule(Unlockable module) {
		if(module != null) {
			// The module goes to the first empty slot of its category's turret. If all three slots
			// are full, or the category is not at an index above 0, it is dropped.
			int index = indexOfTurret(module.getCategory());
			if(index > 0) {
				if (modules[(index - 1) * 3] == null) {
					// Slot 1 is empty
					modules[(index - 1) * 3] = module;
					GameLog.debug("Colour", "Module set:" + module.getName() + ", slot:" + ((index - 1) * 3));
				}
				else if(modules[(index - 1) * 3 + 1] == null) {
					// Slot 2 is empty
					modules[(index - 1) * 3 + 1] = module;
					GameLog.debug("Colour", "Module set:" + module.getName() + ", slot:" + ((index - 1) * 3 + 1));	
				}
				else if(modules[(index - 1) * 3 + 2] == null) {
					// Slot 3 is empty
					modules[(index - 1) * 3 + 2] = module;
					GameLog.debug("Colour", "Module set:" + module.getName() + ", slot:" + ((index - 1) * 3 + 2));
				}
			}
		}
	}
}
