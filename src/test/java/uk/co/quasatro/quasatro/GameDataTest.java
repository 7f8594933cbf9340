/*
 * Checks the values the game data holds after a load into a fresh Robolectric activity: levels
 * with their towers, objectives and hints, star-map systems and their links, weapons, modules,
 * specialists, badges, tribe stats, AIs and animation frames. Every test runs after the @Before
 * method, which sets up the save store from that activity before the weapons are loaded. Several
 * tests cross-check objects by identity with assertSame, for example that a system's requirement
 * is the very Level that getLevel returns.
 */
package uk.co.quasatro.quasatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Loads the nine data files the way LoadDataTask does and checks what the game reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

	@Before
	public void load() {
		// The activity is created but not started; it only supplies the Context that both the save
		// store and the loader are given.
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// The save store is set up before the load, so unlockedTagIsWrittenToTheSave can read the
		// expected unlocks straight after it.
		SaveData.initFromActivity(activity);
		GameData.loadWeapons(activity);
	}

	@Test
	public void levelHoldsPlayersMissionsAndConditions() {
		Level level = GameData.getLevel(1);
		Tower player = level.findTower("blue");
		Tower enemy = level.findTower("red");
		assertTrue(player.playerControlled);
		// A player-controlled tower carries an empty AI name, not null.
		assertEquals("", player.aiName);
		assertEquals(300, player.startCredits);
		assertEquals(0, player.position.x);
		assertFalse(enemy.playerControlled);
		assertEquals("easy", enemy.aiName);
		assertEquals(new Point(8, 0), enemy.points.get(0));
		// The two laser flags are checked apart: here the flag is set while the laser stays
		// disabled.
		assertTrue(enemy.laserSet);
		assertFalse(enemy.laserEnabled);
		assertEquals(3, level.getConditions().size());
		assertEquals("Hold out for one minute", level.getObjectives().get(0).getDescription());
		// Objective 0 starts incomplete, while objective 1 already counts as complete right after
		// loading.
		assertFalse(level.getObjectives().get(0).isComplete());
		assertTrue(level.getObjectives().get(1).isComplete());
		assertEquals(2, level.getAsteroids().size());
		HintInfo hint = level.getBubbles().get(0);
		// A delta of 0f demands an exact float match.
		assertEquals(1.0f, hint.x, 0f);
		assertEquals(R.drawable.hint_build, hint.hintImageResId);
		assertTrue(level.isTimerShown());
		// aisKeepGivenAndDefaultSettings also relies on each of levels 1 to 4 having a red tower.
		for (int n = 1; n <= 4; n++) {
			assertNotNull(GameData.getLevel(n).findTower("red"));
		}
	}

	@Test
	public void levelWithoutWinTextTakesTheDefaultText() {
		// Whole strings are compared, so any edit to either text in the data fails this test.
		assertEquals("Victory! The system is secure.", GameData.getLevel(1).getWinText());
		assertEquals("The asteroid field is yours.", GameData.getLevel(2).getWinText());
	}

	@Test
	public void enemyLevelDefaultsToOne() {
		// Level 1 reads 1 and level 3 reads 2, so the default and a given value are both covered.
		assertEquals(1, GameData.getLevel(1).getEnemyLevel());
		assertEquals(2, GameData.getLevel(3).getEnemyLevel());
	}

	@Test
	public void systemsHoldTheirContentAndConnections() {
		TechNode start = GameData.getSystem(1);
		assertEquals(0, start.getType());
		// assertSame checks that the system links to the shared Level object, not to a copy.
		assertSame(GameData.getLevel(1), start.getRequirement());
		assertEquals(1, GameData.getLevel(1).getSystemNumber());
		// Connections keep their order: the first leads to system 2, the second to system 3.
		assertEquals(2, start.getConnections().get(0).nodeB);
		assertEquals(3, start.getConnections().get(1).nodeB);
		assertNotNull(start.planets[0]);
		assertEquals("Arrival", start.getUnlockInfo().title);
		assertSame(GameData.getWeapon("launcher"), GameData.getSystem(5).getWeapon());
		assertEquals(3, GameData.getSystem(9).getType());
		// The module and system 3 point at each other, checked from both sides.
		assertSame(GameData.getModules().get(1), GameData.getSystem(3).getTech());
		assertEquals(3, GameData.getModules().get(1).getSystemNumber());
		assertEquals(6, GameData.getSpecialists().get(3).getSystemNumber());
	}

	@Test
	public void weaponStatsLandInTheFieldsTheyAreReadAs() {
		Turret cannon = GameData.getWeapon("cannon");
		assertEquals("cannon", cannon.getName());
		// Each calc method gets null for every context argument, so the check is on the stat as
		// loaded.
		assertEquals(2500, cannon.calcReloadTime(null, null));
		assertEquals(100, cannon.calcCost(null, null));
		assertEquals(6, cannon.calcFiringRange(null, null));
		assertEquals(5, cannon.calcArmour(null, null, 1, false));
		assertEquals(45, cannon.calcRotationStep(null));
		assertEquals(500, cannon.calcSpeed(null, null));
		assertEquals(400, cannon.getFiringDuration());
		assertEquals(1000, cannon.getBuildDuration());
		assertEquals(2, cannon.getMessages().size());
		assertEquals(60, GameData.getWeapon("laser").calcAccuracy(null));
		assertEquals(3, GameData.getWeapon("launcher").getMedalsRequired());
		assertNotNull(GameData.getWeapon("no_weapon"));
		assertNotNull(GameData.getWeapon("asteroid_weapon"));
		// Weapon names may contain a space, so this lookup uses the name exactly as written.
		assertNotNull(GameData.getWeapon("pcore square"));
	}

	@Test
	public void modulesAndSpecialistsCarryTheirStats() {
		Unlockable shells = GameData.getModules().get(1);
		assertSame(GameData.getWeapon("cannon"), shells.getCategory());
		assertEquals(5, shells.getModuleValue(1));
		assertEquals(R.drawable.module_heavy_shells, shells.getImageId());
		assertEquals(10, GameData.getModules().get(3).getBadgesRequired());
		Specialist engineer = GameData.getSpecialists().get(1);
		assertEquals(100, engineer.getCost());
		assertEquals(2000, engineer.getMaxProgress());
		assertEquals(0.25, GameData.getSpecialists().get(3).getEffectRatio(0), 1e-9);
	}

	@Test
	public void unlockedTagIsWrittenToTheSave() {
		assertTrue(SaveData.isSpecialistUnlocked(GameData.getSpecialists().get(1)));
		// Specialist 3 and module 1 start locked, while specialist 1 starts unlocked.
		assertFalse(SaveData.isSpecialistUnlocked(GameData.getSpecialists().get(3)));
		assertFalse(SaveData.isModuleUnlocked(GameData.getModules().get(1)));
	}

	@Test
	public void badgesKeepTheirPlaceAndSku() {
		assertEquals(13, GameData.getBadges().size());
		assertEquals("badge_hardcore", GameData.getBadge(12).getUnlockKey());
		// Badge 12 reports number 12, so a badge's lookup key and its number agree.
		assertEquals(12, GameData.getBadge(12).getNumber());
		assertTrue(GameData.getBadge(12).isHidden());
		assertFalse(GameData.getBadge(12).isUnlocked());
	}

	@Test
	public void containedBadgesComeWithTheBundle() {
		GameData.getBadge(6).unlock();
		GameData.getBadge(7).unlock();
		GameData.getBadge(8).unlock();
		// Badge 10 stays locked after badges 6 to 8 and unlocks only once 9 is unlocked too; badge
		// 11 is not among them.
		assertFalse(GameData.getBadge(10).isUnlocked());
		GameData.getBadge(9).unlock();
		assertTrue(GameData.getBadge(10).isUnlocked());
		assertFalse(GameData.getBadge(11).isUnlocked());
	}

	@Test
	public void tribeStatsBuildOnEachOtherUpToTheHighestLevel() {
		assertEquals(1, GameData.getTribeLevel());
		assertEquals(100, GameData.getTribeStat(1).getHp());
		// The HP rises from 100 at level 1 to 120 at level 2.
		assertEquals(120, GameData.getTribeStat(2).getHp());
		assertEquals(2, GameData.getTribeStat(2).getDamage(false));
		assertEquals(2, GameData.getTribeStat(3).getUpgradesPerWeapon());
		assertEquals(30, GameData.getTribeStat(7).getMedalsRequired());
		// Level 7 is the highest: asking for level 8 returns null.
		assertNull(GameData.getTribeStat(8));
	}

	@Test
	public void aisKeepGivenAndDefaultSettings() {
		assertEquals(4500, GameData.getAi("easy").period);
		assertEquals(-0.1f, GameData.getAi("easy").cannonModifier, 1e-6f);
		assertEquals(-0.1f, GameData.getAi("normal").sellCutOff, 1e-6f);
		assertTrue(GameData.getAi("genius").fastFree);
		for (int n = 1; n <= 4; n++) {
			// Each enemy AI name used by levels 1 to 4 must resolve to a loaded AI.
			assertNotNull(GameData.getAi(GameData.getLevel(n).findTower("red").aiName));
		}
	}

	@Test
	public void animationFramesComeFromTheTexture() {
		// Frame 0 of the animation is fetched.
		TileSprite frame = GameData.getAnimation("basic cannonblueidle").frameAtTime(0);
		// The source rectangle is a 64 by 64 cell of the texture.
		assertEquals(new Rect(0, 0, 64, 64), frame.getBounds());
		// The draw bounds centre that cell on the origin: half of 64 is 32 on each side.
		assertEquals(new Rect(-32, -32, 32, 32), frame.getDrawBounds());
		assertNotNull(GameData.getAnimation("asteroid1"));
		assertNotNull(GameData.getAnimation("pcore squarered"));
		// The key is built from name, colour and number, as in "etlred4".
		assertNotNull(GameData.getAnimation("etl" + "red" + 4));
		// An unknown name returns null rather than throwing.
		assertNull(GameData.getAnimation("no such animation"));
	}
}
