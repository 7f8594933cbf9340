/*
 * Reads the game's content definitions from XML resources into static lookup tables, so other code
 * can read them through static getters. loadWeapons is the single entry point: it stores the
 * context, parses weapons, then runs the other private loaders in a fixed order, and finally
 * computes medals and tribe level. Each loader walks a pull parser through its file. An outer
 * element creates a current object, child elements set values on it, and the matching end tag
 * stores it and resets it to null. Modules look up weapons, and systems look up levels, modules,
 * weapons and specialists, so that load order must be kept.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * GameData contains all data which needs to be loaded on startup
 * 
 */
public class GameData {

	/**
	 * Specialists keyed by each one's number attribute; a repeated number replaces the earlier
	 * entry.
	 */
	private static SparseArray<Specialist> specialists;
	/**
	 * Weapons keyed by the value of getName() on each parsed weapon; HashMap.put replaces an
	 * earlier weapon under the same key.
	 */
	private static HashMap<String, Turret> weapons;
	/**
	 * Tribe stat levels in file order, so index 0 holds tribe level 1 and each entry starts as a
	 * copy of the one before it.
	 */
	private static ArrayList<BonusSummary> tribeStats;
	
	/**
	 * AI parameter sets keyed by the lower-cased tag name they were read from, so lookups must use
	 * lower case.
	 */
	private static HashMap<String, MotionParams> ais;
	/**
	 * Sprite sets keyed by image name with dashes and the trailing frame suffix removed.
	 */
	private static HashMap<String, SpriteSet> animations;
	
	/**
	 * Badges in the order their elements appear in badges.xml; getBadge indexes this list by
	 * position, not by the badge's number attribute.
	 */
	private static ArrayList<Badge> badges;
	
	/**
	 * Rebuilt from saved level completion by calculateProgress; incrementMedals only adds to it
	 * until the next recalculation.
	 */
	private static int medals;
	/**
	 * Count of leading tribeStats entries whose medal requirement is met, as computed by
	 * calculateProgress unless overwritten by setTribeLevel.
	 */
	private static int tribeLevel;
	
	/**
	 * Set only by markLoaded; nothing in the loaders sets it.
	 */
	private static boolean loaded;

	/**
	 * Levels keyed by getLevelId() of each parsed level; loadSystems and calculateProgress read
	 * this table.
	 */
	private static SparseArray<Level> levels;
	/**
	 * Star systems keyed by getNodeId() of each parsed node.
	 */
	private static SparseArray<TechNode> systems;

	/**
	 * Modules keyed by getNumber() of each parsed module; loadSystems reads modules from here, so
	 * it must run after loadModules.
	 */
	private static SparseArray<Unlockable> modules;
	
	/**
	 * Assigned at the start of loadWeapons and read by every later loader, so none of them works
	 * before loadWeapons has run.
	 */
	private static Context CONTEXT;
	
	/**
	 * A plain flag that other code sets and reads through setNewLogMessage and hasNewLogMessage.
	 */
	private static boolean newLogMessage = false;

	/**
	 * Loads every data file, not just weapons, then recalculates progress. The order of calls
	 * below matters: weapons must exist before modules look them up, and levels, modules and
	 * specialists must exist before systems link to them.
	 */
	public static void loadWeapons(Context baseContext) {
		// Must be set before the other loaders, since each of them reads its resource through
		// CONTEXT.
		CONTEXT = baseContext;
		XmlResourceParser xpp = baseContext.getResources().getXml(R.xml.weapons);
		Turret currentWeapon = null;
		int eventType;
		// A fresh map on each call, so calling loadWeapons again discards the weapons from any
		// previous load.
		weapons = new HashMap<String, Turret>();
		try {
			// The event is read at the top and xpp.next() is called at the bottom, so each event,
			// START_DOCUMENT included, is seen exactly once.
			while ((eventType = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					GameLog.info("Data", "Start of weapons.xml");
				} else if(eventType == XmlPullParser.START_TAG) {
					// Tag names are lower-cased before comparing, so the XML may use any letter
					// case. Each of the six weapon tags replaces currentWeapon with a new object
					// of its own class.
					if(xpp.getName().toLowerCase().equals("cannon")) {
						String name = xpp.getAttributeValue(null, "displayname");
						currentWeapon = new CannonTurret("cannon",name, CONTEXT.getResources());
						GameLog.info("Data", "Cannon, " + name);
					} else if(xpp.getName().toLowerCase().equals("launcher")) {
						String name = xpp.getAttributeValue(null, "displayname");
						currentWeapon = new RocketLauncher("launcher", name, CONTEXT.getResources());
						GameLog.info("Data", "Launcher, " + name);
					} else if(xpp.getName().toLowerCase().equals("laser")) {
						String name = xpp.getAttributeValue(null, "displayname");
						currentWeapon = new LaserWeapon("laser", name, CONTEXT.getResources());
						GameLog.info("Data", "Laser, " + name);
					} else if(xpp.getName().toLowerCase().equals("noweapon")) {
						String name = xpp.getAttributeValue(null, "displayname");
						currentWeapon = new NoWeapon("no_weapon", name, CONTEXT.getResources());
						GameLog.info("Data", "No Weapon, " + name);
					} else if(xpp.getName().toLowerCase().equals("asteroid")) {
						String name = xpp.getAttributeValue(null, "displayname");
						currentWeapon = new AsteroidAbility("asteroid_weapon", name, CONTEXT.getResources());
						GameLog.info("Data", "Asteroid, " + name);
					} else if(xpp.getName().toLowerCase().equals("powercore")) {
						String name = xpp.getAttributeValue(null, "displayname");
						currentWeapon = new PowerCoreWeapon("pcore square", name, CONTEXT.getResources());
						GameLog.info("Data", "Power core weapon, " + name);
					} else if(xpp.getName().toLowerCase().equals("period")) {
						// Every value tag from here down writes into currentWeapon, so it must sit
						// inside a weapon element, where currentWeapon is not null. A missing
						// value attribute gives 0.
						int period = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setReloadTime(period);
						GameLog.info("Data", "Period: " + period);
					} else if(xpp.getName().toLowerCase().equals("cost")) {
						int cost = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setCost(cost);
						GameLog.info("Data", "Cost: " + cost);
					} else if(xpp.getName().toLowerCase().equals("damage")) {
						int damage = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setAttackPower(damage);
						GameLog.info("Data", "Damage: " + damage);
					} else if(xpp.getName().toLowerCase().equals("armour")) {
						int armour = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setArmour(armour);
						GameLog.info("Data", "Armour: " + armour);
					} else if(xpp.getName().toLowerCase().equals("range")) {
						int range = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setFiringRange(range);
						GameLog.info("Data", "Range: " + range);
					} else if(xpp.getName().toLowerCase().equals("accuracy")) {
						int accuracy = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setAccuracy(accuracy);
						GameLog.info("Data", "Accuracy: " + accuracy);
					} else if(xpp.getName().toLowerCase().equals("fireperiod")) {
						int frequency = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setFiringDuration(frequency);
						GameLog.info("Data", "fireperiod: " + frequency);
					} else if(xpp.getName().toLowerCase().equals("buildperiod")) {
						int period = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setBuildDuration(period);
						GameLog.info("Data", "buildperiod: " + period);
					} else if(xpp.getName().toLowerCase().equals("angles")) {
						int angles = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setRotationStep(angles);
						GameLog.info("Data", "angles: " + angles);
					} else if(xpp.getName().toLowerCase().equals("projectilespeed")) {
						int projectileSpeed = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setSpeed(projectileSpeed);
						GameLog.info("Data", "projectilespeed: " + projectileSpeed);
					} else if(xpp.getName().toLowerCase().equals("projectilehealth")) {
						int projectileHealth = xpp.getAttributeIntValue(null, "value", 0);
						currentWeapon.setProjectileHealth(projectileHealth);
						GameLog.info("Data", "projectilehealth: " + projectileHealth);
					} else if(xpp.getName().toLowerCase().equals("unlock")) {
						// Both the unlock text and the power number are passed on together; a
						// missing power attribute gives 0.
						String unlockText = xpp.getAttributeValue(null, "text");
						int power = xpp.getAttributeIntValue(null, "power", 0);
						currentWeapon.setUnlock(unlockText, power);
						GameLog.info("Data", "Unlock text: " + unlockText);
					} else if(xpp.getName().toLowerCase().equals("stat")) {
						// Each stat tag adds another message, so a weapon collects its stat tags
						// in file order.
						String statText = xpp.getAttributeValue(null, "text");
						currentWeapon.addMessage(statText);
						GameLog.info("Data", "Unlock text: " + statText);
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					// Only the closing tag of one of the six weapon types stores the weapon;
					// closing tags of value elements are ignored.
					if(xpp.getName().toLowerCase().equals("cannon") || xpp.getName().toLowerCase().equals("launcher") || xpp.getName().toLowerCase().equals("laser") 
							|| xpp.getName().toLowerCase().equals("noweapon") || xpp.getName().toLowerCase().equals("asteroid") || xpp.getName().toLowerCase().equals("powercore")) {
						// After this reset, any value tag that appears before the next weapon
						// element has no current weapon to write into.
						weapons.put(currentWeapon.getName(), currentWeapon);
						currentWeapon = null;
					}
				}
				xpp.next();
			}		
		} catch (XmlPullParserException | IOException e) {
			// Parsing stops at the failure point, but weapons stored before it stay in the map and
			// the remaining loaders still run.
			GameLog.warn("Data", "Warning: error when reading weapons.xml.");
		}

		// Modules look up weapons by name during parsing, so this call has to follow weapon
		// parsing.
		loadModules();
		loadSpecialists();
		loadLevels();
		// Runs after modules, specialists and levels, because system elements reference entries in
		// all three tables.
		loadSystems();
		loadTribeStats();
		
		loadAis();
		
		loadBadges();
		
		loadAnimations();
		
		// Needs tribeStats and badges, so it runs after loadTribeStats and loadBadges.
		calculateProgress();
	}

	/**
	 * Builds each Level from a level element and its children, then stores it under its id when
	 * the level closes.
	 */
	private static void loadLevels() {
		XmlResourceParser xpp = CONTEXT.getResources().getXml(R.xml.levels);
		Level currentLevel = null;
		int eventType;
		levels = new SparseArray<Level>();
		// Carries the text of the latest defaulttext element, which level elements without their
		// own winText inherit. Level elements that come before any defaulttext get this initial
		// value.
		String tempWinText = "";
		// Numbers the hints of one level as 0, 1, 2 and so on in document order; it is reset for
		// each new level element.
		int tempHintNumber = 0;
		try {
			while ((eventType = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					GameLog.info("Data", "Start of levels.xml");
				} else if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().toLowerCase().equals("level")) {
						String levelName = xpp.getAttributeValue(null, "name");
						String levelText = xpp.getAttributeValue(null, "desc");
						int levelNumber = xpp.getAttributeIntValue(null, "levelnumber", 0);
						String winText = xpp.getAttributeValue(null, "winText");
						// Example: after a defaulttext element, a level element without winText
						// takes the text from that defaulttext element.
						if(winText == null) winText = tempWinText;
						int enemyLevel = xpp.getAttributeIntValue(null, "enemyLevel", 1);
						String imageName = xpp.getAttributeValue(null, "image");
						String backgroundName = xpp.getAttributeValue(null, "background");
						currentLevel = new Level(CONTEXT, levelName, levelText, levelNumber, winText, imageName, backgroundName, enemyLevel);
						tempHintNumber = 0;
						GameLog.info("Data", "Level name: " + levelName + ", " + levelText + ", " + levelNumber);
					} else if(xpp.getName().toLowerCase().equals("start")) {
						String colour = xpp.getAttributeValue(null, "colour");
						int x = xpp.getAttributeIntValue(null, "x", 0);
						int y = xpp.getAttributeIntValue(null, "y", 0);
						int energy = xpp.getAttributeIntValue(null, "energy", 0);
						// Slots and generation fall back to -1 when absent, while energy falls
						// back to 0; these values are passed to setTowerPlacement unchanged.
						int slots = xpp.getAttributeIntValue(null, "slots", -1);
						int generation = xpp.getAttributeIntValue(null, "generation", -1);
						currentLevel.setTowerPlacement(x, y, colour, energy, slots, generation);
						GameLog.info("Data", colour + " start: " + x + "," + y);
					} else if(xpp.getName().toLowerCase().equals("node")) {
						String colour = xpp.getAttributeValue(null, "colour");
						int x = xpp.getAttributeIntValue(null, "x", 0);
						int y = xpp.getAttributeIntValue(null, "y", 0);
						currentLevel.addTowerPoint(x, y, colour);
						GameLog.info("Data", colour + " node: " + x + "," + y);
					} else if(xpp.getName().toLowerCase().equals("asteroid")) {
						int x = xpp.getAttributeIntValue(null, "x", 0);
						int y = xpp.getAttributeIntValue(null, "y", 0);
						// An asteroid without a res attribute gets 300.
						int resource = xpp.getAttributeIntValue(null, "res", 300);
						currentLevel.addAsteroid(x, y, resource);
						GameLog.info("Data", "Asteroid: " + x + "," + y);
					} else if(xpp.getName().toLowerCase().equals("cannon")) {
						int x = xpp.getAttributeIntValue(null, "x", 0);
						int y = xpp.getAttributeIntValue(null, "y", 0);
						int angleNumber = xpp.getAttributeIntValue(null, "anglenumber", 0);
						currentLevel.addCannon(x, y, angleNumber);
						GameLog.info("Data", "Cannon: " + x + "," + y + " angleNumber = " + angleNumber);
					} else if(xpp.getName().toLowerCase().equals("launcher")) {
						int x = xpp.getAttributeIntValue(null, "x", 0);
						int y = xpp.getAttributeIntValue(null, "y", 0);
						int angleNumber = xpp.getAttributeIntValue(null, "anglenumber", 0);
						currentLevel.addLauncher(x, y, angleNumber);
						GameLog.info("Data", "Launcher: " + x + "," + y + " angleNumber = " + angleNumber);
					} else if(xpp.getName().toLowerCase().equals("laser")) {
						int x = xpp.getAttributeIntValue(null, "x", 0);
						int y = xpp.getAttributeIntValue(null, "y", 0);
						int angleNumber = xpp.getAttributeIntValue(null, "anglenumber", 0);
						currentLevel.addLaser(x, y, angleNumber);
						GameLog.info("Data", "Laser: " + x + "," + y + " angleNumber = " + angleNumber);
					} else if(xpp.getName().toLowerCase().equals("specialist")) {
						int x = xpp.getAttributeIntValue(null, "x", 0);
						int y = xpp.getAttributeIntValue(null, "y", 0);
						int number = xpp.getAttributeIntValue(null, "number", 0);
						currentLevel.addSpecialistNode(x, y, number);
						GameLog.info("Data", "Repair: " + x + "," + y);
					} else if(xpp.getName().toLowerCase().equals("weapon")) {
						String colour = xpp.getAttributeValue(null, "colour");
						String weapon = xpp.getAttributeValue(null, "value");
						boolean available = xpp.getAttributeBooleanValue(null, "available", false);
						currentLevel.setTowerEnabled(colour, weapon, available);
					} else if(xpp.getName().toLowerCase().equals("condition")) {
						String action = xpp.getAttributeValue(null, "action");
						String what = xpp.getAttributeValue(null, "what");
						String result = xpp.getAttributeValue(null, "result");
						currentLevel.addCondition(action, what, result);
						GameLog.info("Data", "Condition " + action + " " + what + " to " + result);
					} else if(xpp.getName().toLowerCase().equals("mission")) {
						String missionText = xpp.getAttributeValue(null, "desc");
						boolean start = xpp.getAttributeBooleanValue(null, "start", false);
						currentLevel.addObjective(CONTEXT, missionText, start);
						GameLog.info("Data", "Mission: " + missionText + ", start: " + start);
					} else if(xpp.getName().toLowerCase().equals("ai")) {
						String colour = xpp.getAttributeValue(null, "colour");
						String ai = xpp.getAttributeValue(null, "name");
						String ally = xpp.getAttributeValue(null, "ally");
						currentLevel.setTowerAi(colour, ai, ally);
						GameLog.info("Data", colour + " ai is " + ai);
					} else if(xpp.getName().toLowerCase().equals("energy")) {
						String colour = xpp.getAttributeValue(null, "colour");
						int value = xpp.getAttributeIntValue(null, "value", 0);
						currentLevel.setTowerCost(colour, value);
						GameLog.info("Data", colour + " starting energy: " + value);
					} else if(xpp.getName().toLowerCase().equals("player")) {
						String colour = xpp.getAttributeValue(null, "colour");
						currentLevel.setPlayerTower(colour);
						GameLog.info("Data", "Player is " + colour);
					} else if(xpp.getName().toLowerCase().equals("broken")) {
						int x = xpp.getAttributeIntValue(null, "x", 0);
						int y = xpp.getAttributeIntValue(null, "y", 0);
						int hp = xpp.getAttributeIntValue(null, "hp", 0);
						currentLevel.addBrokenSquare(x, y, hp);
						GameLog.info("Data", "Broken: " + x + "," + y + ", HP = " + hp);
					} else if(xpp.getName().toLowerCase().equals("damaged")) {
						int x = xpp.getAttributeIntValue(null, "x", 0);
						int y = xpp.getAttributeIntValue(null, "y", 0);
						int hp = xpp.getAttributeIntValue(null, "hp", 0);
						currentLevel.addDamagedSquare(x, y, hp);
						GameLog.info("Data", "Broken: " + x + "," + y + ", HP = " + hp);
					} else if(xpp.getName().toLowerCase().equals("hint")) {
						// 999 marks a missing coordinate.
						float x = xpp.getAttributeFloatValue(null, "x", 999);
						float y = xpp.getAttributeFloatValue(null, "y", 999);
						boolean visible = xpp.getAttributeBooleanValue(null, "visible", true);
						// Only when both coordinates are missing is the hint hidden, and then even
						// a visible attribute of true is overridden. A hint with only text and no
						// x or y is therefore invisible.
						if(x == 999 && y == 999)
							visible = false;
						String text = xpp.getAttributeValue(null, "text");
						String imageFileName = xpp.getAttributeValue(null, "image");
						// The hint number is used before it is incremented, so the first hint of a
						// level gets 0.
						currentLevel.addBubble(tempHintNumber, x, y, text, visible, imageFileName, CONTEXT);
						tempHintNumber ++;
						// Logs at most the first 10 characters of the text, none when it is missing.
						GameLog.info("Data", "Hint added: '" + (text == null ? "" : text.substring(0, Math.min(10, text.length()))));
					} else if(xpp.getName().toLowerCase().equals("module")) {
						String colour = xpp.getAttributeValue(null, "colour");
						int number = xpp.getAttributeIntValue(null, "number", 0);
						currentLevel.addTowerUpgrade(colour, number);
						GameLog.info("Data", "Module: " + colour + ", " + number);
					} else if(xpp.getName().toLowerCase().equals("setspecialist")) {
						String colour = xpp.getAttributeValue(null, "colour");
						int slot = xpp.getAttributeIntValue(null, "slot", 0);
						int number = xpp.getAttributeIntValue(null, "number", 0);
						currentLevel.setTowerSlot(colour, slot, number);
						GameLog.info("Data", "Set specialist: slot = " + slot + ", number = " + number);
					} else if(xpp.getName().toLowerCase().equals("defaulttext")) {
						// Affects only level elements parsed after this point, because winText is
						// resolved when each level element starts.
						tempWinText = xpp.getAttributeValue(null, "winText");
						GameLog.info("Data", "Default Win Text: " + tempWinText);
					} else if(xpp.getName().toLowerCase().equals("timer")) {
						boolean value = xpp.getAttributeBooleanValue(null, "value", false);
						GameLog.info("Data", "Timer: " + value);
						currentLevel.setTimerShown(value);
					} else if(xpp.getName().toLowerCase().equals("resources")) {
						boolean value = xpp.getAttributeBooleanValue(null, "value", false);
						GameLog.info("Data", "Resources: " + value);
						currentLevel.setEnemyResourcesShown(value);
					} else if(xpp.getName().toLowerCase().equals("viewoffset")) {
						int offsetX = xpp.getAttributeIntValue(null, "x", 0);
						int offsetY = xpp.getAttributeIntValue(null, "y", 0);
						GameLog.info("Data", "viewoffset: " + offsetX + ", " + offsetY);
						currentLevel.setViewOffset(offsetX, offsetY);
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					if(xpp.getName().toLowerCase().equals("level")) {
						// A second level with the same id replaces the first in the SparseArray.
						levels.put(currentLevel.getLevelId(), currentLevel);
						currentLevel = null;
					}
				}
				xpp.next();
			}		
		} catch (XmlPullParserException | IOException e) {
			// Levels stored before the parse error remain available; later levels are missing.
			GameLog.warn("Data", "Warning: error when reading levels.xml.");
		}
	}

	/**
	 * Builds the star map. Each system element starts a TechNode, and child elements attach a
	 * level, module, weapon, specialist, connections, log text and planets to it.
	 */
	private static void loadSystems() {
		XmlResourceParser xpp;
		int eventType;
		xpp = CONTEXT.getResources().getXml(R.xml.systems);
		TechNode currentNode = null;
		systems = new SparseArray<TechNode>();
		try {
			while ((eventType = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					GameLog.info("Data", "Start of systems.xml");
				} else if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().toLowerCase().equals("system")) {
						String type = xpp.getAttributeValue(null, "type");
						int systemNumber = xpp.getAttributeIntValue(null, "systemNumber", 0);
						// Expected as two comma-separated integers, for example "12, 34", which
						// gives starmapX 12 and starmapY 34 after trimming.
						String coords = xpp.getAttributeValue(null, "starmapCoords");
						int starmapX = 0;
						int starmapY = 0;
						try {
							// A missing attribute or a bad value ends this inner try early.
							// Coordinates already parsed are kept and the rest stay 0: "5" gives 5
							// and 0, and no attribute gives 0 and 0. The outer loop carries on
							// either way.
							StringTokenizer st = new StringTokenizer(coords, ",");
							starmapX = Integer.valueOf(st.nextToken().trim());
							starmapY = Integer.valueOf(st.nextToken().trim());
						} catch (Exception e) {
							GameLog.warn("Data", "Warning, starmap coordinates of system " + systemNumber + " not inputted correctly.");
						}
						currentNode = new TechNode(type, systemNumber, starmapX, starmapY);
						GameLog.info("Data", "System " + systemNumber + ", " + type + ", " + coords);
					} else if(xpp.getName().toLowerCase().equals("level")) {
						int levelNumber = xpp.getAttributeIntValue(null, "number", 0);
						// The number must match a level loaded by loadLevels; otherwise get
						// returns null and the setSystemNumber call below has no object to act on.
						Level currentLevel = levels.get(levelNumber);
						currentNode.setRequirement(currentLevel);
						currentLevel.setSystemNumber(currentNode.getNodeId());
						GameLog.info("Data", "System level set to " + levelNumber);
					} else if(xpp.getName().toLowerCase().equals("module")) {
						int moduleNumber = xpp.getAttributeIntValue(null, "number", 0);
						// The module number must exist in modules, which loadModules filled; the
						// same entry also receives this system's id.
						currentNode.setTech(modules.get(moduleNumber));
						modules.get(moduleNumber).setSystemNumber(currentNode.getNodeId());
						GameLog.info("Data", "System module set to " + moduleNumber);
					} else if(xpp.getName().toLowerCase().equals("weapon")) {
						String weaponName = xpp.getAttributeValue(null, "name");
						// An unknown weapon name gives null from the HashMap, and that null is
						// passed to setWeapon.
						currentNode.setWeapon(weapons.get(weaponName));
						GameLog.info("Data", "System weapon set to " + weaponName);
					} else if(xpp.getName().toLowerCase().equals("specialist")) {
						int specialistNumber = xpp.getAttributeIntValue(null, "number", 0);
						currentNode.setSpecialist(specialists.get(specialistNumber));
						specialists.get(specialistNumber).setSystemNumber(currentNode.getNodeId());
						GameLog.info("Data", "System specialist set to " + specialistNumber);
					} else if(xpp.getName().toLowerCase().equals("connection")) {
						int connectedSystem = xpp.getAttributeIntValue(null, "systemNumber", 0);
						// A missing systemNumber attribute reads as 0, which is skipped, so 0 acts
						// as "no connection".
						if(connectedSystem != 0) {
							currentNode.addConnection(connectedSystem);
							GameLog.info("Data", "System connection: " + connectedSystem);
						}
					} else if(xpp.getName().toLowerCase().equals("log")) {
						String title = xpp.getAttributeValue(null, "title");
						String text = xpp.getAttributeValue(null, "text");
						currentNode.setUnlockInfo(title, text);
						GameLog.info("Data", "Log - " + title + ": " + text);
					} else if(xpp.getName().toLowerCase().equals("planet")) {
						int ringNumber = xpp.getAttributeIntValue(null, "ring", 0);
						int planetType = xpp.getAttributeIntValue(null, "type", 0);
						int angle = xpp.getAttributeIntValue(null, "angle", 0);
						// The speed attribute is an integer in hundredths, so speed="150" becomes
						// 1.5.
						double speed = xpp.getAttributeIntValue(null, "speed", 0)/((double)100);
						// ringNumber indexes both planets and HEX_LETTERS directly, so it must be
						// within the bounds of both arrays.
						currentNode.planets[ringNumber] = new GlyphMetrics(TileUtils.HEX_LETTERS[ringNumber], planetType, angle, speed);
						GameLog.debug("Data", "Planet - " + ringNumber + planetType + ", angle = " + angle +", " + speed);
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					if(xpp.getName().toLowerCase().equals("system")) {
						// The node is stored under its own id; a repeated id replaces the earlier
						// node.
						systems.put(currentNode.getNodeId(), currentNode);
						currentNode = null;
					}
				}
				xpp.next();
			}		
		} catch (XmlPullParserException | IOException e) {
			GameLog.warn("Data", "Warning: error when reading systems.xml.");
		}
	}
	
	/**
	 * Builds each module from a module element, its required badge and its stat changes, and
	 * stores it by number when the element closes.
	 */
	private static void loadModules() {
		XmlResourceParser xpp;
		int eventType;
		xpp = CONTEXT.getResources().getXml(R.xml.modules);
		Unlockable currentModule = null;
		modules = new SparseArray<Unlockable>();
		try {
			while ((eventType = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					GameLog.info("Data", "Start of modules.xml");
				} else if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().toLowerCase().equals("module")) {
						int number = xpp.getAttributeIntValue(null, "number", 0);
						String name = xpp.getAttributeValue(null, "name");
						String desc = xpp.getAttributeValue(null, "desc");
						String imageOGL = xpp.getAttributeValue(null, "imageOGL");
						String imageAndroid = xpp.getAttributeValue(null, "imageAndroid");
						int cost = xpp.getAttributeIntValue(null, "powerToUnlock", 0);
						// Resolved against the weapons map in the constructor call below; an
						// absent or unknown name passes null.
						String weapon = xpp.getAttributeValue(null, "weapon");
						
						boolean isBase = xpp.getAttributeBooleanValue(null, "isBase", false);
						boolean isBody = xpp.getAttributeBooleanValue(null, "isBody", false);
						boolean isAnimationColor = xpp.getAttributeBooleanValue(null, "isAnimationColour", false);
						boolean isAnimationState = xpp.getAttributeBooleanValue(null, "isAnimationState", false);
						boolean isIdleInsteadOfFiring = xpp.getAttributeBooleanValue(null, "isIdleInsteadOfFiring", false);
						boolean isIdleInsteadOfBuild = xpp.getAttributeBooleanValue(null, "isIdleInsteadOfBuild", false);
						boolean isAnimationDamage = xpp.getAttributeBooleanValue(null, "isAnimationDamage", false);
						boolean isProjectile = xpp.getAttributeBooleanValue(null, "isProjectile", false);
						boolean isFlame = xpp.getAttributeBooleanValue(null, "isFlame", false);
						boolean noAnimation = xpp.getAttributeBooleanValue(null, "noanimation", false);
						String animationName = xpp.getAttributeValue(null, "animationName");
						int contextOrder = xpp.getAttributeIntValue(null, "contextOrder", 0);
						
						// Each boolean flag defaults to false and contextOrder to 0 when its
						// attribute is left out.
						currentModule = new Unlockable(CONTEXT, number, name, desc, imageOGL, cost, weapons.get(weapon), animationName, isBase, isBody, isProjectile, 
								isFlame, isAnimationColor, isAnimationState, isIdleInsteadOfFiring, isIdleInsteadOfBuild, 
								isAnimationDamage, noAnimation, contextOrder, imageAndroid);
						GameLog.info("Data", "Module " + number + ", " + name + ", " + desc + ", " + imageOGL + ", cost: " + cost+ ", " + weapon + 
								", imageAndroid = " + imageAndroid);
					} else if(xpp.getName().toLowerCase().equals("badge")) {
						int badgeIndex = xpp.getAttributeIntValue(null, "id", 0);
						currentModule.setBadgesRequired(badgeIndex);
						GameLog.info("Data", "Badge: " + badgeIndex);
					} else if(xpp.getName().toLowerCase().equals("stat")) {
						String name = xpp.getAttributeValue(null, "name");
						String value = xpp.getAttributeValue(null, "change");
						// Module stats read their value from a change attribute and are created
						// with 0 as the third argument, while specialist stats read a value
						// attribute and use 1.
						currentModule.addStat(new UpgradeStat(name, value, 0));
						GameLog.info("Data", "Add stat: " + name + " " + value + "%");
					} else if(xpp.getName().toLowerCase().equals("unlocked")) {
						// Only an explicit true unlocks the module, and SaveData is updated during
						// parsing, before the module is stored in the map.
						if(xpp.getAttributeBooleanValue(null, "value", false)) {
							GameLog.info("Data", "Unlocked");
							SaveData.unlockModule(currentModule);
						}
					}
					
				} else if(eventType == XmlPullParser.END_TAG) {
					if(xpp.getName().toLowerCase().equals("module")) {
						// A repeated module number replaces the earlier module.
						modules.put(currentModule.getNumber(), currentModule);
						currentModule = null;
					}
				}
				xpp.next();
			}	
		} catch (XmlPullParserException | IOException e) {
			GameLog.warn("Data", "Warning: error when reading modules.xml.");
		}
	}
	
	/**
	 * Builds each specialist from a specialist element and its child stat, badge, unlocked and
	 * showtimer elements, then stores it by number.
	 */
	private static void loadSpecialists() {
		XmlResourceParser xpp;
		int eventType;
		xpp = CONTEXT.getResources().getXml(R.xml.specialists);
		Specialist currentSpecialist = null;
		specialists = new SparseArray<Specialist>();
		try {
			while ((eventType = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					GameLog.info("Data", "Start of specialists.xml");
				} else if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().toLowerCase().equals("specialist")) {
						int number = xpp.getAttributeIntValue(null, "number", 0);
						String name = xpp.getAttributeValue(null, "name");
						String spriteName = xpp.getAttributeValue(null, "sprite");
						String desc = xpp.getAttributeValue(null, "desc");
						String imageOGL = xpp.getAttributeValue(null, "image");
						// The cost attribute is the specialist's price in credits, while
						// powerToUnlock is the medals needed to unlock it.
						int cost = xpp.getAttributeIntValue(null, "cost", 0);
						int medalsRequired = xpp.getAttributeIntValue(null, "powerToUnlock", 0);
						currentSpecialist = new Specialist(CONTEXT, number, spriteName, desc, imageOGL, medalsRequired);
						currentSpecialist.setCost(cost);
						// displayName is not a constructor argument, so it is assigned directly
						// after the object is built.
						currentSpecialist.displayName = name;
						GameLog.info("Data", "Specialist " + number + ", " + name + ", " + spriteName + ", " + desc + ", " + imageOGL + ", cost: " + medalsRequired);	
					} else if(xpp.getName().toLowerCase().equals("stat")) {
						String name = xpp.getAttributeValue(null, "name");
						String value = xpp.getAttributeValue(null, "value");
						// Each stat element adds one effect, so a specialist gets its effects in
						// file order.
						currentSpecialist.addEffect(new UpgradeStat(name, value, 1));
						GameLog.info("Data", "Add stat: " + name + " " + value + "%");
					} else if(xpp.getName().toLowerCase().equals("badge")) {
						int badgeIndex = xpp.getAttributeIntValue(null, "id", 0);
						// A badge id inside a specialist is the badge it requires.
						currentSpecialist.setBadgesRequired(badgeIndex);
						GameLog.info("Data", "Badge: " + badgeIndex);
					} else if(xpp.getName().toLowerCase().equals("unlocked")) {
						if(xpp.getAttributeBooleanValue(null, "value", false)) {
							GameLog.info("Data", "Unlocked");
							// As with modules, SaveData records the unlock while the file is still
							// being parsed.
							SaveData.unlockSpecialist(currentSpecialist);
						}
					} else if(xpp.getName().toLowerCase().equals("showtimer")) {
						if(xpp.getAttributeBooleanValue(null, "value", false)) {
							GameLog.info("Data", "Show timer");
							// A showtimer element without value="true" leaves progress display
							// off.
							currentSpecialist.enableProgress();
						}
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					if(xpp.getName().toLowerCase().equals("specialist")) {
						// A repeated specialist number replaces the earlier one.
						specialists.put(currentSpecialist.getNumber(), currentSpecialist);
						currentSpecialist = null;
					}
				}
				xpp.next();
			}		
		} catch (XmlPullParserException | IOException e) {
			GameLog.warn("Data", "Warning: error when reading specialists.xml.");
		}
	}
	
	/**
	 * Builds the list of tribe levels, where each level holds running totals: it copies the
	 * previous level's summary and then adds its own extras.
	 */
	private static void loadTribeStats() {
		XmlResourceParser xpp;
		int eventType;
		xpp = CONTEXT.getResources().getXml(R.xml.tribe_stats);
		BonusSummary currentStats = null;
		tribeStats = new ArrayList<>();
		try {
			while ((eventType = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					GameLog.info("Data", "Start of tribe_stats.xml");
				} else if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().toLowerCase().equals("level")) {
						// Each level builds on the stats of the previous one
						if(!tribeStats.isEmpty()) {
							// Example: if level 1 adds damage 5 and level 2 adds damage 3, level 2
							// starts from a copy of level 1, so its summary holds both increases.
							currentStats = new BonusSummary(tribeStats.get(tribeStats.size()-1));
							GameLog.info("Data", "Tribe Stats, Level: " + (tribeStats.size() + 1));
						} else {
							// The first level has no predecessor, so the summary starts from null
							// rather than a copy.
							currentStats = new BonusSummary(null);
							GameLog.info("Data", "Tribe Stats, Level: 1");
						}
						// The medals attribute is the number needed to reach this tribe level.
						currentStats.setMedalsRequired(xpp.getAttributeIntValue(null, "medals", 0));
					} else if(xpp.getName().toLowerCase().equals("damage")) {
						int extra = xpp.getAttributeIntValue(null, "extra", 0);
						currentStats.addDamage(extra, CONTEXT);
						GameLog.info("Data", "Extra damage: " + extra);
					} else if(xpp.getName().toLowerCase().equals("armour")) {
						int extra = xpp.getAttributeIntValue(null, "extra", 0);
						currentStats.addArmour(extra, CONTEXT);
						GameLog.info("Data", "Extra armour: " + extra);
					} else if(xpp.getName().toLowerCase().equals("hp")) {
						int extra = xpp.getAttributeIntValue(null, "extra", 0);
						currentStats.addHp(extra, CONTEXT);
						GameLog.info("Data", "Extra Hp: " + extra);
					} else if(xpp.getName().toLowerCase().equals("slots")) {
						int slots = xpp.getAttributeIntValue(null, "extra", 0);
						currentStats.addSpecialistSlots(slots, CONTEXT);
						GameLog.info("Data", "Extra slots: " + slots);
					} else if(xpp.getName().toLowerCase().equals("generation")) {
						int extra = xpp.getAttributeIntValue(null, "extra", 0);
						currentStats.addResourceGeneration(extra, CONTEXT);
						GameLog.info("Data", "Extra generation: " + extra);
					} else if(xpp.getName().toLowerCase().equals("upgrades")) {
						int extra = xpp.getAttributeIntValue(null, "extra", 0);
						currentStats.addUpgradesPerWeapon(extra, CONTEXT);
						GameLog.info("Data", "Extra upgrades: " + extra);
					} else if(xpp.getName().toLowerCase().equals("specialists")) {
						int extra = xpp.getAttributeIntValue(null, "extra", 0);
						currentStats.addSpecialistsIntoBattle(extra, CONTEXT);
						GameLog.info("Data", "Extra upgrades: " + extra);
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					if(xpp.getName().toLowerCase().equals("level")) {
						// Appending in file order is what makes list index equal tribe level minus
						// one.
						tribeStats.add(currentStats);
						currentStats = null;
					}
				}
				xpp.next();
			}		
		} catch (XmlPullParserException | IOException e) {
			GameLog.warn("Data", "Warning: error when reading tribe_stats.xml.");
		}
	}
	
	/**
	 * Reads one MotionParams per XML element, filling any missing attribute with the default
	 * written beside it.
	 */
	private static void loadAis() 
	{
		XmlResourceParser xpp;
		int eventType;
		xpp = CONTEXT.getResources().getXml(R.xml.ai);

		ais = new HashMap<String, MotionParams>();
		try 
		{
			while ((eventType = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) 
				{
					GameLog.info("Ai", "Start of ai.xml");
				} 
				else if(eventType == XmlPullParser.START_TAG) 
				{
					// Every tag defines one AI, keyed by its tag name
					MotionParams params = new MotionParams();
					
					// This tag name becomes the lookup key, so two elements with the same name
					// leave only the later one. The enclosing root element also produces an entry
					// made entirely of defaults.
					String name = xpp.getName().toLowerCase();
					
					// Example: a tag with no attributes at all gets period 3000, highEnergy 600
					// and lowEnergy 300.
					float lowResourceBonus 					=  xpp.getAttributeFloatValue(null, "lowresourcebonus", 0.00f);
					float highResourceBonus 				=  xpp.getAttributeFloatValue(null, "highresourcebonus", 0.10f);
					float isShootingAsteroidModifier 		=  xpp.getAttributeFloatValue(null, "isShootingasteroidmodifier", 0.10f);
					float isShootingMeModifier 		 		=  xpp.getAttributeFloatValue(null, "isShootingmemodifier", 0.05f);
					float isBeingAttackedModifier 			=  xpp.getAttributeFloatValue(null, "isbeingattackedmodifier", -0.1f);
					float isPowerCoreModifier 				=  xpp.getAttributeFloatValue(null, "ispowercoremodifier", 0.05f);
					float missedShotModifier 		 		=  xpp.getAttributeFloatValue(null, "missedshotmodifier", 0.40f);
					float shotDownMyRocketModifier			=  xpp.getAttributeFloatValue(null, "shotdownmyrocketmodifier", 0.09f);
					float defensiveValueThreshold			=  xpp.getAttributeFloatValue(null, "defensivevaluethreshold", 20f);
					float buildRepairThreshold 		 		=  xpp.getAttributeFloatValue(null, "buildrepairthreshold", 50f);
					float sellCutOff 		 				=  xpp.getAttributeFloatValue(null, "sellcutoff", -0.1f);
					int 	period									=  	xpp.getAttributeIntValue(null, "period", 3000);
					int 	repairedEnough					 		=  xpp.getAttributeIntValue(null, "repairedEnough", 50);
					
					float	powerCore								= xpp.getAttributeFloatValue(null, "powercore", 0.5f);
					float	laser									= xpp.getAttributeFloatValue(null, "laser", -0.4f);
					float	launcher								= xpp.getAttributeFloatValue(null, "launcher", -0.3f);
					float	cannon									= xpp.getAttributeFloatValue(null, "cannon", -0.2f);
					
					int 	useChemistThreshold										= xpp.getAttributeIntValue(null, "useChemistThreshold",      60);
					float	highEnergyPracticalityScale				= xpp.getAttributeFloatValue(null, "highEnergyPracticalityScale", 0.10f);
					int 	highEnergy												= xpp.getAttributeIntValue(null, "highEnergy",              600);
					int 	lowEnergy												= xpp.getAttributeIntValue(null, "lowEnergy",               300);
					
					float	freePracticalityModifier					= xpp.getAttributeFloatValue(null, "freePracticalityModifier", 0.5f);
					float	buildWeaponPracticalityModifier		= xpp.getAttributeFloatValue(null, "buildWeaponPracticalityModifier", 0.f);
					float	buySpecialistPracticalityModifier	= xpp.getAttributeFloatValue(null, "buySpecialistPracticalityModifier", -0.3f);
					float	buildPlatformPracticalityModifier	= xpp.getAttributeFloatValue(null, "buildPlatformPracticalityModifier", -0.2f);
					
					boolean shotDownCountsAsMissed				= xpp.getAttributeBooleanValue(null, "shotDownCountsAsMissed", false);
					boolean canActSimultaneously 					= xpp.getAttributeBooleanValue(null, "canActSimultaneously" ,false);
					boolean fastFree											= xpp.getAttributeBooleanValue(null, "fastFree" ,false);
					
					// Each AI setting is stored in the MotionParams field of the same name; the
					// powercore, laser, launcher and cannon values go in fields ending in Modifier.
					params.lowResourceBonus = lowResourceBonus;
					GameLog.info("Ai", "lowResourceBonus = " + lowResourceBonus);
					params.highResourceBonus = highResourceBonus;
					GameLog.info("Ai", "highResourceBonus = " + highResourceBonus);
					params.isShootingAsteroidModifier = isShootingAsteroidModifier;
					GameLog.info("Ai", "isShootingAsteroidModifier = " + isShootingAsteroidModifier);
					params.isShootingMeModifier = isShootingMeModifier;
					GameLog.info("Ai", "isShootingMeModifier = " + isShootingMeModifier);
					params.isBeingAttackedModifier = isBeingAttackedModifier;
					GameLog.info("Ai", "isBeingAttackedModifier = " + isBeingAttackedModifier);
					params.isPowerCoreModifier = isPowerCoreModifier;
					GameLog.info("Ai", "isPowerCoreModifier = " + isPowerCoreModifier);
					params.missedShotModifier = missedShotModifier;
					GameLog.info("Ai", "missedShotModifier = " + missedShotModifier);
					params.shotDownMyRocketModifier = shotDownMyRocketModifier;
					GameLog.info("Ai", "shotDownMyRocketModifier = " + shotDownMyRocketModifier);
					params.defensiveValueThreshold = defensiveValueThreshold;
					GameLog.info("Ai", "defensiveValueThreshold = " + defensiveValueThreshold);
					params.buildRepairThreshold = buildRepairThreshold;
					GameLog.info("Ai", "buildRepairThreshold = " + buildRepairThreshold);
					params.sellCutOff = sellCutOff;
					GameLog.info("Ai", "sellCutOff = " + sellCutOff);
					params.period = period;
					GameLog.info("Ai", "period = " + period);
					params.repairedEnough = repairedEnough;
					GameLog.info("Ai", "repairedEnough = " + repairedEnough);
					params.powerCoreModifier = powerCore;
					GameLog.info("Ai", "powercore = " + powerCore);
					params.laserModifier = laser;
					GameLog.info("Ai", "laser = " + laser);
					params.launcherModifier = launcher;
					GameLog.info("Ai", "launcher = " + launcher);
					params.cannonModifier = cannon;
					GameLog.info("Ai", "cannon = " + cannon);
					params.useChemistThreshold = useChemistThreshold;
					GameLog.info("Ai", "useChemistThreshold = " + useChemistThreshold);
					params.highEnergyPracticalityScale = highEnergyPracticalityScale;
					GameLog.info("Ai", "highEnergyPracticalityScale = " + highEnergyPracticalityScale);
					params.highEnergy = highEnergy;
					GameLog.info("Ai", "highEnergy = " + highEnergy);
					params.lowEnergy = lowEnergy;
					GameLog.info("Ai", "lowEnergy = " + lowEnergy);
					params.freePracticalityModifier = freePracticalityModifier;
					GameLog.info("Ai", "freePracticalityModifier = " + freePracticalityModifier);
					params.buildWeaponPracticalityModifier = buildWeaponPracticalityModifier;
					GameLog.info("Ai", "buildWeaponPracticalityModifier = " + buildWeaponPracticalityModifier);
					params.buySpecialistPracticalityModifier = buySpecialistPracticalityModifier;
					GameLog.info("Ai", "buySpecialistPracticalityModifier = " + buySpecialistPracticalityModifier);
					params.buildPlatformPracticalityModifier = buildPlatformPracticalityModifier;
					GameLog.info("Ai", "buildPlatformPracticalityModifier = " + buildPlatformPracticalityModifier);
					params.shotDownCountsAsMissed = shotDownCountsAsMissed;
					GameLog.info("Ai", "shotDownCountsAsMissed = " + shotDownCountsAsMissed);
					params.canActSimultaneously = canActSimultaneously;
					GameLog.info("Ai", "canActSimultaneous = " + canActSimultaneously);
					params.fastFree = fastFree;
					GameLog.info("Ai", "fastFree = " + fastFree);
					
					// Every start tag reaches this put, because no tag name is filtered out.
					ais.put(name, params);
				}
				xpp.next();
			}
		}
		catch (XmlPullParserException | IOException e) 
		{
			// Entries stored before the error stay in ais.
			GameLog.warn("Ai", "Warning: error when reading levels xml file.");
		}
	}
	
	/**
	 * Builds the badge list in document order, linking each badge to the prerequisites named by
	 * its contains children.
	 */
	private static void loadBadges() {
		XmlResourceParser xpp;
		int eventType;
		xpp = CONTEXT.getResources().getXml(R.xml.badges);
		Badge currentBadge = null;
		badges = new ArrayList<Badge>();

		try {
			while ((eventType = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					GameLog.info("Data", "Start of badges.xml");
				} else if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().toLowerCase().equals("badge")) {
						// The number attribute is handed to the Badge, but the list position, not
						// this number, is what getBadge uses to find the badge.
						int number = xpp.getAttributeIntValue(null, "number", 0);
						String name = xpp.getAttributeValue(null, "name");
						String name2 = xpp.getAttributeValue(null, "name2");
						String desc = xpp.getAttributeValue(null, "desc");
						String imageName = xpp.getAttributeValue(null, "image");
						String sku = xpp.getAttributeValue(null, "sku");
						String price = xpp.getAttributeValue(null, "price");
						int priceNominal = xpp.getAttributeIntValue(null, "priceNominal", 0);
						boolean toggleable = xpp.getAttributeBooleanValue(null, "toggleable", false);
						boolean heading = xpp.getAttributeBooleanValue(null, "heading", false);
						currentBadge = new Badge(CONTEXT, number, name, name2, desc, imageName, sku, price, toggleable, heading, priceNominal);
						GameLog.info("Data", "Badge " + number + ", " + name + ", " + name2 + ", " + desc + ", " + imageName + ", sku = " + sku + ", price = " + price +", nominal price = "+priceNominal + ", toggleable = "+ toggleable + ", heading = " + heading);	
					} else if(xpp.getName().toLowerCase().equals("contains")) {
						String badge = xpp.getAttributeValue(null, "badge");
						// The prerequisite is passed as the raw badge attribute string.
						currentBadge.linkPrerequisite(badge);
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					if(xpp.getName().toLowerCase().equals("badge")) {
						// Adding preserves file order, which fixes the ids that getBadge,
						// calculateProgress and refreshBadges use.
						badges.add(currentBadge);
						currentBadge = null;
					}
				}
				xpp.next();
			}		
		} catch (XmlPullParserException | IOException e) {
			GameLog.warn("Data", "Warning: error when reading badges.xml.");
		}
	}
	
	/**
	 * Recomputes medals from saved level completion plus a badge bonus, then derives tribeLevel
	 * from the medal thresholds in tribeStats.
	 */
	public static void calculateProgress() {
		medals = 0;
		// Only level numbers below 101 count towards medals
		int lastLevel = 0;
		// keyAt walks the stored level ids in key order; the highest id below the limit becomes
		// the last level counted.
		for (int j = 0; j < levels.size(); j++) {
			int levelNumber = levels.keyAt(j);
			if(levelNumber < 101)
				lastLevel = Math.max(levelNumber, lastLevel);
		}
		// Every number from 1 up to lastLevel is checked, even a number with no stored level. Each
		// level allows up to 3 medals, one for each index k from 0 to 2, so levels 1, 2, 3 and 150
		// give lastLevel 3 and at most 9 medals.
		for (int levelNumber = 1; levelNumber <= lastLevel; levelNumber++) {
			for (int k = 0; k < 3; k++) {
				if(SaveData.isLevelComplete(levelNumber, k))
					medals ++;
			}
		}
		
		// Badge 11 means list position 11, so badges.xml needs at least 12 badge elements for this
		// call to find one.
		if(getBadge(11).isUnlocked())
			medals = medals+10;
		
		// Count consecutive tribe levels whose medal requirement has been reached
		tribeLevel = 0;
		Iterator<BonusSummary> iterator = tribeStats.iterator();
		// Counting stops at the first tribe level whose required medals are higher than the total,
		// so the required medals are expected in rising order; for example 0, 5, 12 with 7 medals
		// give tribe level 2.
		while (iterator.hasNext() && iterator.next().getMedalsRequired() <= medals)
			tribeLevel ++;
	}
	
	/**
	 * Changes only the medal count. tribeLevel is not updated, and the next calculateProgress call
	 * recounts medals from saved data.
	 */
	public static void incrementMedals() {
		medals ++;
	}
	
	/**
	 * When TileUtils.muted is set, this returns 9 regardless of the stored tribeLevel.
	 */
	public static int getTribeLevel() {
		if(TileUtils.muted)
			return 9;
		return tribeLevel;
	}
	/**
	 * Overrides the computed value until calculateProgress runs again.
	 */
	public static void setTribeLevel(int tribeLevel) {
		GameData.tribeLevel = tribeLevel;
	}

	public static int getMedals() {
		return medals;
	}

	/**
	 * Returns the stored SparseArray itself, so changes made through it are seen by every other
	 * caller.
	 */
	public static SparseArray<TechNode> getSystems() {
		return systems;
	}

	/**
	 * Returns the live module table that loadSystems also linked systems into.
	 */
	public static SparseArray<Unlockable> getModules() {
		return modules;
	}
	
	/**
	 * Returns null when no level has that id.
	 */
	public static Level getLevel(int levelNumber) {
		return levels.get(levelNumber);
	}
	
	/**
	 * Keys are whatever getName() returned when each weapon was stored; an unknown name gives
	 * null.
	 */
	public static Turret getWeapon(String weaponName) {
		return weapons.get(weaponName);
	}
	
	/**
	 * Returns the stored table itself, keyed by specialist number.
	 */
	public static SparseArray<Specialist> getSpecialists() {
		return specialists;
	}

	/**
	 * Returns the list itself, in badges.xml order.
	 */
	public static ArrayList<Badge> getBadges() {
		return badges;
	}

	/**
	 * badgeId is a list position, so it must be between 0 and the badge count minus 1, or
	 * ArrayList.get throws.
	 */
	public static Badge getBadge(int badgeId) {		
		return badges.get(badgeId);
	}

	/**
	 * Returns null for an id with no system.
	 */
	public static TechNode getSystem(int index) {
		return systems.get(index);
	}

	/**
	 * rank counts from 1, so rank 1 returns index 0; a rank above the list size returns null,
	 * and rank 0 throws.
	 */
	public static BonusSummary getTribeStat(int rank) {
		// Example: with 4 stored levels, rank 4 returns index 3 and rank 5 returns null.
		if(tribeStats.size()>=rank) {
			return tribeStats.get(rank-1);
		}
		else
			return null;
	}

	/**
	 * Returns null for an unknown name; since keys are lower-cased tag names, a name with capitals
	 * is never found.
	 */
	public static MotionParams getAi(String name) 
	{
		MotionParams ai = ais.get(name);
		if (ai == null)
		{
			GameLog.warn("Ai", "Warning AI name not recognised!");
		}
		else
		{
			GameLog.warn("Ai", "AI = " + name);
		}
		return ai;
	}

	/**
	 * Uses the same position lookup as getBadge, so an out-of-range id throws.
	 */
	public static boolean isBadgeEnabled(int badgeId) {
		return (getBadge(badgeId).isUnlocked());
	}
	
	/**
	 * Unlocks the badge object held in the list, which refreshBadges relies on.
	 */
	public static void activateBadge(int badgeId) {
		getBadge(badgeId).unlock();
	}
	
	/**
	 * Loads the animation frames from animations.xml, grouped by animation name.
	 * Takes account of hotspots.
	 */
	private static void loadAnimations() {
		// Unlike the other loaders, this loop advances with xpp.next() in the for header, and its
		// catch takes any Exception, so a bad name or number also ends the file.
		XmlResourceParser xpp;
		int eventType;
		xpp = CONTEXT.getResources().getXml(R.xml.animations);
		animations = new HashMap<String, SpriteSet>();
		
		try {
			// These values persist across elements. Each image uses the last texture and last hot
			// spot read before it in document order until another texture or hot element replaces
			// them.
			int textureX = 0;
			int textureY = 0;
			int textureWidth = 0;
			int textureHeight = 0;
			int hotSpotX = 0;
			int hotSpotY = 0;
			String textureFileName = "";
			String animationString = "";
			int frameNumber = 0;
			int resourceId = 0;
			
			for(eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					GameLog.info("Data", "Start of animations.xml");
				} else if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().toLowerCase().equals("texture")) {
						textureFileName = xpp.getAttributeValue(null, "file");
						// Remove the last 4 characters
						String noPngName = textureFileName.substring(0, textureFileName.length()-4);
						// Example: "ships.png" becomes "ships" and is looked up first as a
						// drawable. getIdentifier returns 0 when nothing matches, which triggers
						// the string lookup below.
						resourceId = CONTEXT.getResources().getIdentifier(noPngName, "drawable", GameData.class.getPackage().getName());
						if(resourceId == 0)
							resourceId = CONTEXT.getResources().getIdentifier(noPngName, "string", GameData.class.getPackage().getName());
						GameLog.debug("Data", "Texture, filename: " + noPngName);
					} else if(xpp.getName().toLowerCase().equals("hot")) {
						// Get the current hot spot
						hotSpotX = xpp.getAttributeIntValue(null, "hotx", 0);
						hotSpotY = xpp.getAttributeIntValue(null, "hoty", 0);
						GameLog.debug("Data", "Hot, current hot spot: " + hotSpotX + "," + hotSpotY);
					} else if(xpp.getName().toLowerCase().equals("image")) {
						// Dashes are removed before anything else, so "arrow-2.0020" is treated as
						// "arrow2.0020" and the sprite set key carries no dashes.
						animationString = xpp.getAttributeValue(null, "name").replace("-", "");
						textureX = xpp.getAttributeIntValue(null, "x", 0);
						textureY = xpp.getAttributeIntValue(null, "y", 0);
						textureWidth = xpp.getAttributeIntValue(null, "width", 0);
						textureHeight = xpp.getAttributeIntValue(null, "height", 0);
						
						int xOffset = xpp.getAttributeIntValue(null, "xOffset", 0);
						int yOffset = xpp.getAttributeIntValue(null, "yOffset", 0);
						
						
						// Normally something like arrow2.0020, meaning arrow2, frame 20
						String fullName = animationString;
						// This should now be arrow2
						animationString = animationString.substring(0, animationString.length()-5);
						// Remove everything else to get a frameNumber of 20 for the above example.
						frameNumber = Integer.parseInt(fullName.substring(fullName.length()-4, fullName.length()));
						
						GameLog.debug("Data", "Image, name: " + fullName + ", animationString: " + animationString + ", frame number: " + frameNumber +
								" x: " + textureX + ", y: " + textureY + ", width: " + textureWidth + ", height: " + textureHeight + ", xOffset: " + xOffset + ", yOffset: " + yOffset);
						
						// The first frame seen for a name creates its SpriteSet; later frames with
						// the same base name are added to it.
						if(animations.get(animationString) == null)
							animations.put(animationString, new SpriteSet(animationString));
						
						// Frames are added in file order, whatever their frame numbers, which is
						// why every set is sorted once parsing ends.
						animations.get(animationString).addFrame(frameNumber, textureX, textureY, textureWidth, textureHeight, xOffset, yOffset, resourceId, hotSpotX, hotSpotY);
						
					}
				}
			}		
			
			GameLog.debug("Data", "Sorting animations");
			// Sort the frames of every animation
			for(Map.Entry<String, SpriteSet> entry : animations.entrySet()){
				// Runs only when the whole file has parsed without an exception.
				entry.getValue().sortFrames();
			}
			GameLog.info("Data", "Done! All animations loaded without error");
		} catch (Exception e) {
			// Sets created before the failure stay in animations, and no set is sorted.
			GameLog.severe("Data", "Warning: error when reading animations xml file.");
		}
	}

	/**
	 * Returns null for an unknown name and logs it as an error.
	 */
	public static SpriteSet getAnimation(String name) {
		SpriteSet tiles = animations.get(name);
		if(tiles == null) {
			GameLog.error("SpriteTile", "ERROR Animation does not exist: " + name);
		}
		return tiles;
	}

	/**
	 * Only stores the flag; nothing in this class reads it except hasNewLogMessage.
	 */
	public static void setNewLogMessage(boolean newLogMessage) {
		GameData.newLogMessage = newLogMessage;
	}

	public static boolean hasNewLogMessage() {
		return newLogMessage;
	}

	/**
	 * Callers decide when loading counts as complete; no loader here sets this flag itself.
	 */
	public static void markLoaded() {
		loaded = true;
	}

	public static boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Unlocks every badge whose unlock key is recorded as purchased in the SaveData.
	 */
	public static void refreshBadges()
	{
		// Checks list positions 0 to 12, so at least 13 badges must be loaded or getBadge throws.
		for(int id = 0; id < 13; ++id){
			Badge badge = getBadge(id);
			String sku = badge.getUnlockKey();
			// Badges without an unlock key are skipped. A matching purchase only unlocks, and no
			// badge is relocked here.
			if (sku != null && SaveData.isBadgePurchased(sku)) {
				activateBadge(id);
			}
		}
	}
}
