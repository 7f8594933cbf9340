package uk.co.quasatro.quasatro;

import android.content.Context;

import java.util.ArrayList;

// Represents a level
public final class Level implements Comparable {

	// Name of the level
	private String name;
	// Description of the level
	private String description;
	// Level ID, used to identify and order levels
	private int levelId;
	// Text shown when the level is won
	private String winText;
	// Tribe level of the enemy players in this level
	private int enemyLevel;
	// Resource ID for the level image
	private int imageResId;
	// Resource ID for the background graphic
	private int backgroundResId;
	// Marks if the level shows its timer
	private boolean timerShown;
	// Marks if the level shows the enemy's resources
	private boolean enemyResourcesShown;
	/**
	 * Offset of the starting view from the player's core in cells, set by setViewOffset; both stay
	 * 0 until it is called.
	 */
	private int viewOffsetX;
	private int viewOffsetY;
	// Number of the star map system that holds this level
	private int systemNumber;
	// List of asteroids
	private ArrayList<Spawn> asteroids;
	// List of towers
	private ArrayList<Tower> towers;
	// List of cannons
	private ArrayList<Pickup> cannons;
	// List of launchers
	private ArrayList<Pickup> launchers;
	// List of lasers
	private ArrayList<Pickup> lasers;
	// List of nodes given a specialist at the start
	private ArrayList<Bomb> specialistNodes;
	// List of broken squares
	private ArrayList<Spawn> brokenSquares;
	// List of damaged squares
	private ArrayList<Spawn> damagedSquares;
	// List of trigger conditions in this level
	private ArrayList<TriggerCondition> conditions;
	// List of objectives in this level
	private ArrayList<Mission> objectives;
	// List of bubbles in this level
	private ArrayList<HintInfo> bubbles;
	
	/**
	 * Builds an empty level. Every list starts empty and is filled later by the add and set
	 * methods. Both resource IDs always end up non-zero, because a failed lookup falls back to a
	 * default drawable.
	 */
	public Level(Context context, String name, String description, int levelId, String winText, String image, String background, int enemyLevel) {
		timerShown = false;
		enemyResourcesShown = false;
		imageResId = 0;		// 0 = not set
		backgroundResId = 0;
		asteroids = new ArrayList<Spawn>();
		towers = new ArrayList<Tower>();
		cannons = new ArrayList<Pickup>();
		launchers = new ArrayList<Pickup>();
		lasers = new ArrayList<Pickup>();
		specialistNodes = new ArrayList<Bomb>();
		brokenSquares = new ArrayList<Spawn>();
		damagedSquares = new ArrayList<Spawn>();
		conditions = new ArrayList<TriggerCondition>();
		objectives = new ArrayList<Mission>();
		bubbles = new ArrayList<HintInfo>();
		this.name = name;
		this.description = description;
		this.levelId = levelId;
		this.winText = winText;
		this.enemyLevel = enemyLevel;
		// Retrieve the image ID for the level image ("tutorial" is not looked up)
		if(image != null && !image.equals("tutorial"))
			imageResId = context.getResources().getIdentifier(image, "drawable", getClass().getPackage().getName());
		// A null image or "tutorial" leaves imageResId at 0, so those names fall back to
		// tech_background with a warning. "practice" skips the warning and fallback, which leaves
		// 0 only if its lookup fails.
		if(!"practice".equals(image) && imageResId == 0) {
			// Warn if ID not valid, unless practice level
			GameLog.warn("LevelData", "Warning: Invalid resource name for 'image' given for level: "+name);
			imageResId = R.drawable.tech_background;
		}
		// Retrieve the image ID for the background graphic
		if(background != null) {
			backgroundResId = context.getResources().getIdentifier(background, "drawable", getClass().getPackage().getName());
			// getIdentifier returns 0 when no resource of that name and type exists, which
			// triggers the string lookup.
			if(backgroundResId == 0) {
				// Fall back to a string resource of that name
				backgroundResId = context.getResources().getIdentifier(background, "string", getClass().getPackage().getName());
			}
		}
		// Reached with 0 when background is null or neither lookup found a match.
		if(backgroundResId == 0) {
			// Warn if ID not valid and use the default background
			GameLog.warn("LevelData", "Warning: Invalid resource name for 'background' given for level: "+name);
			backgroundResId = R.drawable.background_brown;
		}
	}
	
	// Implement 'compareTo' to allow comparing levels - comparing by levelId property
	public final int compareTo(Object l) {
		// Throws ClassCastException if l is not a Level. The comparison avoids subtraction, so
		// extreme IDs cannot overflow.
		int levelId = ((Level)l).levelId;
	
		return (this.levelId<levelId) ? -1 : (this.levelId==levelId) ? 0 : 1;
	}
	
	public final void addAsteroid(int x, int y, int health) {
		asteroids.add(new Spawn(this, x, y, health));
	}

	/**
	 * Tower entries are keyed by type name and are created on first use, so each setter or adder
	 * can run in any order.
	 */
	public final void addTowerPoint(int x, int y, String type) {
		Tower tower = findOrCreateTower(type);
		tower.points.add(new Point(x, y));
	}
	
	/**
	 * slots and generation are stored as the tower's slotCount and generation.
	 */
	public final void setTowerPlacement(int x, int y, String type, int energy, int slots, int generation) {
		Tower tower = findOrCreateTower(type);
		tower.position = new Point(x, y);
		tower.startCredits = energy;
		tower.slotCount = slots;
		tower.generation = generation;
	}
	
	public final void addCannon(int x, int y, int angleNumber) {
		cannons.add(new Pickup(this, x, y, angleNumber));
	}
	
	public final void addLauncher(int x, int y, int angleNumber) {
		launchers.add(new Pickup(this, x, y, angleNumber));
	}
	
	public final void addLaser(int x, int y, int angleNumber) {
		lasers.add(new Pickup(this, x, y, angleNumber));
	}
	
	public final void addSpecialistNode(int x, int y, int specialistNumber) {
		specialistNodes.add(new Bomb(this, x, y, specialistNumber));
	}
	
	public final void addBrokenSquare(int x, int y, int health) {
		brokenSquares.add(new Spawn(this, x, y, health));
	}
	
	public final ArrayList<Spawn> getAsteroids() {
		return asteroids;
	}
	
	public final ArrayList<Pickup> getCannons() {
		return cannons;
	}
	
	public final ArrayList<Pickup> getLaunchers() {
		return launchers;
	}
	
	public final ArrayList<Pickup> getLasers() {
		return lasers;
	}
	
	public final ArrayList<Bomb> getSpecialistNodes() {
		return specialistNodes;
	}
	
	public final ArrayList<Spawn> getBrokenSquares() {
		return brokenSquares;
	}
	
	public final ArrayList<Spawn> getDamagedSquares() {
		return damagedSquares;
	}
	
	/**
	 * Any type other than "cannon", "launcher" or "laser" is silently ignored. The matching *Set
	 * flag records that the value was given explicitly, so it can be told apart from the default
	 * false.
	 */
	public final void setTowerEnabled(String tower, String type, boolean enabled) {
		Tower towerInfo = findOrCreateTower(tower);
		// Check for tower type on the tower and set its enabled status
		if(type.equals("cannon")) {
			towerInfo.cannonEnabled = enabled;
			towerInfo.cannonSet = true; 
		} else if(type.equals("launcher")) {
			towerInfo.launcherEnabled = enabled; 
			towerInfo.launcherSet = true;
		} else if(type.equals("laser")) {
			towerInfo.laserEnabled = enabled;
			towerInfo.laserSet = true;
		}
	}
	
	/**
	 * An upgrade ID with no module is skipped without warning.
	 */
	public final void addTowerUpgrade(String tower, int upgradeID) {
		Tower towerInfo = findOrCreateTower(tower);
		
		// Get module by ID
		Unlockable module = GameData.getModules().get(upgradeID);
		if(module != null)
			towerInfo.upgrades.add(module);
	}
	
	/**
	 * slotIndex is 1-based, so 1 to 3 map onto the three tower slots; anything else throws
	 * ArrayIndexOutOfBoundsException. An ID of 0 or below locks the slot instead of filling it.
	 */
	public final void setTowerSlot(String name, int slotIndex, int specialistId) {
		// Get tower by name
		Tower tower = findOrCreateTower(name);
		
		// Get specialist by ID, if set (0 = locked)
		if(specialistId > 0)
			tower.slots[slotIndex-1] = GameData.getSpecialists().get(specialistId);
		else
			tower.slotLocked[slotIndex-1]  = true;
	}

	public final void setTowerAi(String name, String aiName, String ally) {
		Tower tower = findOrCreateTower(name);
		
		tower.aiName = aiName;
		tower.allyName = ally;
	}
	
	// Adds a trigger condition to the level
	public final void addCondition(String action, String what, String result) {
		conditions.add(new TriggerCondition(action, what, result));
		
	}
	
	// Adds an objective to the level
	public final void addObjective(Context context, String text, boolean completed) {
		objectives.add(new Mission(context, text, completed));
		
	}
	
	// Adds a bubble comment to the level
	public final void addBubble(int id, float x, float y, String text, boolean visible, String imageName, Context context) {
		bubbles.add(new HintInfo(id, x, y, text, visible, imageName, context));
		
	}
	
	// Finds the tower with the given name, or creates a new tower with that name
	// and adds it to the level
	private Tower findOrCreateTower(String name) {
		// The name must be non-null, or the equals call throws. The first tower with an equal name
		// wins.
		for(Tower tower : towers) {
			if(name.equals(tower.name))
				return tower;
		}
		Tower tower = new Tower(this, name);
		towers.add(tower);
		return tower;
	}

	/**
	 * Same lookup as findOrCreateTower but returns null instead of creating a tower.
	 */
	public final Tower findTower(String name) {
		for(Tower tower : towers) {
			if(name.equals(tower.name))
				return tower;
		}
		return null;
	}

	public final ArrayList<Tower> getTowers() {
		return towers;
	}
	
	// Returns list of trigger conditions for the level
	public final ArrayList<TriggerCondition> getConditions() {
		return conditions;
	}
	
	// Returns list of objectives for the level
	public final ArrayList<Mission> getObjectives() {
		return objectives;
	}
	
	// Returns list of hints for the level
	public final ArrayList<HintInfo> getBubbles() {
		return bubbles;
	}
	
	public final void setTowerCost(String name, int cost) {
		Tower tower = findOrCreateTower(name);
		
		tower.startCredits = cost;
	}
	
	// Marks the tower with the given name as the local player's, creating it if needed
	public final void setPlayerTower(String name) {
		Tower tower = findOrCreateTower(name);
		tower.playerControlled = true;
	}
	
	// Getter for the level ID
	public final int getLevelId() {
		return levelId;
	}
	
	// Getter for the level name
	public final String getName() {
		return name;
	}
	
	// Getter for the level description
	public final String getDescription() {
		return description;
	}
	
	public final String getWinText() {
		return winText;
	}

	public final int getImageResId() {
		return imageResId;
	}
	
	public final int getBackgroundResId() {
		return backgroundResId;
	}
	
	// Complete corresponds to having earned the first medal
	public final boolean isComplete() {
		// Medal index 0 stands for plain completion of the level.
		return isMedalEarned(0);
	}
	
	// Checks if all objective tasks have been completed for this level
	public final boolean areObjectivesMet() {
		// Objective i is matched to medal i, so each objective has the medal index of its position
		// in the list. An empty objective list counts as met.
		boolean objectivesMet = true;
		// Check each mission objective for any uncompleted objectives
		for(int objectiveIndex = 0; objectiveIndex < objectives.size(); objectiveIndex++) {
			// Use the hardcore completion status if badge 12 is enabled, else the earned status
			if(SaveData.isBadgeEnabled(GameData.getBadge(12).getUnlockKey()) ?
					!isMedalUnlocked(objectiveIndex) :
					!isMedalEarned(objectiveIndex)) {
				objectivesMet = false;
				break;
			}
		}
		return objectivesMet;
	}
	
	public final boolean isMedalEarned(int medalIndex) {
		return SaveData.isLevelComplete(levelId, medalIndex);		
	}
	
	public final boolean isMedalUnlocked(int medalIndex) {
		return SaveData.isHardcoreLevelComplete(levelId, medalIndex);		
	}
	
	public final int getEnemyLevel() {
		// Badge 12 adds two enemy levels and switches areObjectivesMet to hardcore completion status.
		if(SaveData.isBadgeEnabled(GameData.getBadge(12).getUnlockKey())) {
			// Two extra enemy levels when badge 12 is enabled
			return enemyLevel + 2;
		} else {
			// Normal enemy level for the level
			return enemyLevel;
		}
	}
	
	public final void setTimerShown(boolean timerShown) {
		this.timerShown = timerShown;
	}
	
	public final boolean isTimerShown() {
		return timerShown;
	}
	
	public final void setEnemyResourcesShown(boolean shown) {
		enemyResourcesShown = shown;
	}
	
	public final boolean isEnemyResourcesShown() {
		return enemyResourcesShown;
	}
	
	public final void addDamagedSquare(int x, int y, int health) {
		damagedSquares.add(new Spawn(this, x, y, health));
	}
	
	public final void setViewOffset(int x, int y) {
		viewOffsetX = x;
		viewOffsetY = y;
	}

	public final int getViewOffsetX() {
		return viewOffsetX;
	}
	
	public final int getViewOffsetY() {
		return viewOffsetY;
	}
	
	public final int getSystemNumber() {
		return systemNumber;
	}
	
	public final void setSystemNumber(int systemNumber) {
		this.systemNumber = systemNumber;
	}
}
