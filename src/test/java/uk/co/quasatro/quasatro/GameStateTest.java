package uk.co.quasatro.quasatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The level's world as the player meets it: Main starts Gameplay for a level, the test holds the
 * game clock, plays frames, taps the map and presses the context buttons through the HUD.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
	private Gameplay gameplay;
	private GameState state;

	private static Main main() throws IOException {
		return GameHost.startMain().get();
	}

	/** Starts the level from Main; the enemy AI runs only when asked for, so outcomes are certain. */
	private void play(Main main, int level, boolean enemyAi) {
		main.startGameplay(level);
		gameplay = GameHost.startGameplay(GameHost.startedIntent(main)).get();
		// The clock is held so the world moves only in the frames GameHost.play runs, which keeps
		// build timings repeatable.
		GameHost.holdClock(gameplay);
		// The field name must match Gameplay's own field, since it is read by reflection.
		state = ReflectionHelpers.getField(gameplay, "state");
		state.setAiEnabled("red", enemyAi);
	}

	/** A touch at a map point given in cells. */
	private MotionEvent at(double x, double y) {
		// Converts map cells to panel pixels, so the tap lands on the same cell whatever the view
		// scale.
		float[] point = GameHost.onPanel(gameplay, x, y);
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0);
	}

	private void tap(double x, double y) {
		MotionEvent touch = at(x, y);
		// onDown comes before onSingleTapUp, in the order a gesture detector reports them, and one
		// frame then runs so the loop takes the tap.
		gameplay.hud.onDown(touch);
		gameplay.hud.onSingleTapUp(touch);
		GameHost.play(gameplay, 1, 20);
	}

	private void press(int buttonId) {
		// Results are checked only after frames have run, not straight after the click.
		gameplay.findViewById(buttonId).performClick();
		GameHost.play(gameplay, 2, 20);
	}

	/** Drags the aiming crosshair of the selected square to a map point given in cells. */
	private void dragCrosshair(Square square, double x, double y) {
		float[] point = GameHost.crosshair(gameplay, square);
		MotionEvent grab = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0);
		MotionEvent drop = at(x, y);
		gameplay.hud.onDown(grab);
		GameHost.play(gameplay, 1, 20);
		// The scroll distances are the earlier point minus the later one, as GestureDetector
		// reports them, so this reads as a drag from the crosshair to the drop point.
		gameplay.hud.onScroll(grab, drop, grab.getX() - drop.getX(), grab.getY() - drop.getY());
		GameHost.play(gameplay, 1, 20);
		gameplay.hud.onTick();
		GameHost.play(gameplay, 1, 20);
	}

	/**
	 * Job: level 2, started as Main starts it, is won by touches on the board and clicks on the
	 * context buttons alone (a platform beside the core, cannons dragged to aim along the rows of
	 * red's core), and Main gets the win back.
	 */
	@Test
	public void levelTwoIsWonByTouchesAndContextButtons() throws IOException {
		ActivityController<Main> controller = GameHost.startMain();
		Main main = controller.get();
		main.startGameplay(2);
		Intent intent = GameHost.startedIntent(main);
		// Main is paused before Gameplay starts and stopped after, as when one activity covers
		// another; restart().resume() below brings it back in front.
		controller.pause();
		gameplay = GameHost.startGameplay(intent).get();
		controller.stop();
		GameHost.holdClock(gameplay);
		state = ReflectionHelpers.getField(gameplay, "state");
		// Whole numbers are corners for platforms, halves the squares for cannons.
		double[][] plan = { { 1, 0 }, { 1.5, 0.5 }, { 1.5, -0.5 }, { 1, 1 }, { 1.5, 1.5 }, { 1, -1 }, { 1.5, -1.5 } };
		View win = gameplay.findViewById(R.id.win);
		// Building and waiting go on until the win screen shows.
		for (int step = 0; win.getVisibility() != View.VISIBLE;) {
			// Caps the game time, so a level that is never won fails the test instead of looping
			// forever.
			assertTrue(state.getTime() < 300000);
			// 100 is the price shown for both a platform and a cannon, so each step waits until it
			// can pay.
			if (step < plan.length && state.getLocalPlayer().getCredits() >= 100) {
				double x = plan[step][0];
				double y = plan[step][1];
				GameHost.centre(gameplay, x, y);
				GameHost.touch(gameplay, x, y);
				press(R.id.context_button1);
				// A half coordinate means a cannon square: (1.5, -0.5) gives square (1, -1), since
				// (int) cuts 1.5 to 1 and floor(-0.5) is -1.
				if (x != Math.floor(x)) {
					GameHost.aim(gameplay, (int) x, (int) Math.floor(y), 90);
					assertEquals(90, state.getSquare((int) x, (int) Math.floor(y)).getFrame());
				}
				step++;
			} else {
				// Not enough credits yet, so frames are played until income covers the next step.
				GameHost.play(gameplay, 10, 100);
			}
		}
		gameplay.findViewById(R.id.win_button2).performClick();
		assertEquals(1, shadowOf(gameplay).getResultCode());
		// The result is handed to Main here, because the test drives the activities itself.
		shadowOf(main).receiveResult(intent, 1, shadowOf(gameplay).getResultIntent());
		controller.restart().resume();
		GameHost.idle();
		assertEquals("The asteroid field is yours.", ((TextView) main.findViewById(R.id.winText)).getText().toString());
	}

	private String buttonText(int buttonId) {
		// The button's label is read from its "text" field, not from a TextView.
		return ReflectionHelpers.getField(gameplay.findViewById(buttonId), "text");
	}

	private Node node(int x, int y) {
		// Nodes are keyed by their corner point; null means no platform stands there.
		return state.getNodes().get(new Point(x, y));
	}

	/** Job: after loading, the player touches an empty corner and its square and buys a platform and a cannon. */
	@Test
	public void platformAndCannonAreBoughtThroughTheContextButtons() throws IOException {
		play(main(), 1, false);
		Design blue = state.getLocalPlayer();
		GameHost.touch(gameplay, -1, 0);
		assertTrue(state.getSelected() instanceof SpaceNode);
		assertEquals(View.VISIBLE, gameplay.findViewById(R.id.context_buttons).getVisibility());
		assertEquals("100", buttonText(R.id.context_button1));
		press(R.id.context_button1);
		assertSame(blue, node(-1, 0).getPlanet());
		// The platform on corner (-1, 0) also claims square (-2, 0) for blue.
		assertSame(blue, state.getSquare(-2, 0).getPlanet());
		assertEquals(100, blue.getSpentCredits());
		// (-1.5, 0.5) lies in square (-2, 0): floor(-1.5) is -2 and floor(0.5) is 0.
		GameHost.touch(gameplay, -1.5, 0.5);
		assertSame(state.getSquare(-2, 0), state.getSelected());
		assertEquals("100", buttonText(R.id.context_button1));
		press(R.id.context_button1);
		assertSame(state.getCannonModule(), state.getSquare(-2, 0).getOccupant());
		assertEquals(200, blue.getSpentCredits());
	}

	/** Rule: without the price neither a platform nor a cannon is built, and the player is told. */
	@Test
	public void notEnoughCreditsBuildsNothing() throws IOException {
		play(main(), 1, false);
		Design blue = state.getLocalPlayer();
		// 50 is below the price of 100 for either build.
		blue.setCredits(50);
		tap(2, 0);
		press(R.id.context_button1);
		assertNull(node(2, 0));
		assertEquals(gameplay.getString(R.string.notEnoughMoney), ShadowToast.getTextOfLatestToast());
		tap(1.5, 0.5);
		press(R.id.context_button1);
		assertSame(state.getNoWeaponModule(), state.getSquare(1, 0).getOccupant());
		// One toast for each refused build.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(0, blue.getSpentCredits());
	}

	/** Rule: a platform needs an own node beside it and an intact hull square at its corner. */
	@Test
	public void platformOnlyWhereTheBuildRulesAllow() throws IOException {
		play(main(), 1, false);
		// (4, 4) selects nothing, so the context buttons stay hidden.
		tap(4, 4);
		assertNull(state.getSelected());
		assertEquals(View.INVISIBLE, gameplay.findViewById(R.id.context_buttons).getVisibility());
		tap(2, 0);
		// The squares are broken after the corner is chosen, so the rule must be checked when the
		// button is pressed, not when the corner is tapped.
		state.breakSquare(state.getSquare(1, -1));
		state.breakSquare(state.getSquare(1, 0));
		press(R.id.context_button1);
		assertNull(node(2, 0));
		assertEquals(gameplay.getString(R.string.invalidBuildLocation), ShadowToast.getTextOfLatestToast());
		assertEquals(0, state.getLocalPlayer().getSpentCredits());
	}

	/**
	 * Rule: specialists fill slots 1 to 3 of the level's two; with the communicator replaced by the
	 * engineer (slot 3) both are used, and the chemist is refused without spending.
	 */
	@Test
	public void specialistBeyondTheSlotsIsRefused() throws IOException {
		Main main = main();
		SaveData.markLevelComplete(3, 0);
		// Slot i gets specialist chosen[i], so slot 3 holds specialist 1.
		int[] chosen = { 5, 3, 1 };
		for (int i = 0; i < chosen.length; i++) {
			SaveData.setChosenSpecialist(i, GameData.getSpecialists().get(chosen[i]));
		}
		play(main, 2, false);
		Design blue = state.getLocalPlayer();
		GameHost.touch(gameplay, 0, 1);
		press(R.id.context_button1);
		press(R.id.context_button1);
		press(R.id.context_button3);
		assertSame(GameData.getSpecialists().get(1), node(0, 1).getWeapon());
		// Waiting for 150 credits makes sure the refusal comes from the slots, not from money.
		while (blue.getCredits() < 150) {
			GameHost.play(gameplay, 10, 100);
		}
		int credits = blue.getCredits();
		press(R.id.context_button1);
		press(R.id.context_button2);
		assertEquals(gameplay.getString(R.string.notEnoughSlots), ShadowToast.getTextOfLatestToast());
		// Credits are unchanged: a refused specialist costs nothing.
		assertEquals(credits, blue.getCredits());
		assertSame(state.getDefaultSpecialist(), node(0, 1).getWeapon());
	}

	/** Rule: a turret turns only to its hull's angles, 45-degree steps for a cannon, 90 for a launcher. */
	@Test
	public void aimSnapsToTheAnglesOfTheHull() throws IOException {
		play(main(), 1, false);
		Square square = state.getSquare(1, 0);
		Hull hull = square.getHull();
		Design blue = state.getLocalPlayer();
		assertEquals("etl", hull.getName());
		assertEquals(5, hull.findAngleNumber(90, state.getCannonModule(), blue));
		// -1 means the angle is not allowed for that weapon on this hull.
		assertEquals(-1, hull.findAngleNumber(0, state.getCannonModule(), blue));
		assertEquals(1, hull.findAngleNumber(90, state.getLauncherModule(), blue));
		assertEquals(-1, hull.findAngleNumber(45, state.getLauncherModule(), blue));
		assertEquals(-1, hull.angleAt(0, state.getLaserModule(), blue));
		assertFalse(state.getBlockType("full").contains(state.getCannonModule()));
		tap(1.5, 0.5);
		press(R.id.context_button1);
		assertEquals(135, square.getFrame());
		dragCrosshair(square, 8, 0.5);
		assertEquals(90, square.getFrame());
		dragCrosshair(square, 1.5, -4);
		assertEquals(45, square.getFrame());
	}

	/** Job: a cannon's shell hits the enemy square it is aimed at and takes off its damage. */
	@Test
	public void cannonShellDamagesTheEnemySquareItHits() throws IOException {
		play(main(), 1, false);
		Design red = state.getPlayers().get(1);
		Square cannon = state.getSquare(1, 0);
		cannon.buildWeapon(1, state);
		// Aim index 5 is angle 90 for a cannon on this hull, as aimSnapsToTheAnglesOfTheHull
		// shows.
		cannon.setAimIndex(5);
		GameHost.play(gameplay, 40, 100);
		int lost = 0;
		for (Square square : state.getSquares().values()) {
			if (square.getPlanet() == red) {
				// Damage is summed as health lost on every red square.
				lost += red.getMaxHealth() - square.getHealth();
			}
		}
		assertTrue(lost > 0);
		assertEquals(lost, state.getLocalPlayer().getScore());
	}

	/** Rule: a shell flies the cannon's range (calcFiringRange, 6 cells) and is then dropped as a miss. */
	@Test
	public void shellFliesTheCannonsRangeThenMisses() throws IOException {
		play(main(), 1, false);
		Design blue = state.getLocalPlayer();
		Square cannon = state.getSquare(1, -1);
		cannon.buildWeapon(1, state);
		cannon.setAimIndex(5);
		assertEquals(0, cannon.getFrame());
		List<Projectile> shells = ReflectionHelpers.getField(state, "projectiles");
		Projectile shell = null;
		int flown = 0;
		// At most 60 frames; stops once the tracked shell has left the projectile list.
		for (int i = 0; i < 60 && (shell == null || shells.contains(shell)); i++) {
			GameHost.play(gameplay, 1, 100);
			for (Projectile each : shells) {
				// The first blue projectile seen is the one followed.
				if (shell == null && each.getPlanet() == blue) {
					shell = each;
				}
			}
			if (shell != null && shells.contains(shell)) {
				// The shell starts at y = -cellSize / 2 and flies towards smaller y: with a cell
				// of 100, a shell at y -450 has flown 400.
				flown = -state.getCellSize() / 2 - shell.getY();
			}
		}
		assertFalse(shells.contains(shell));
		int range = 6 * state.getCellSize();
		// A shell is removed within 50 of the full range, not before it.
		assertTrue("flew " + flown, flown <= range && flown > range - 50);
	}

	/** Job: breaking the hull between a platform and the power core destroys only the cut-off platform. */
	@Test
	public void nodeCutFromThePowerCoreIsDestroyed() throws IOException {
		play(main(), 1, false);
		tap(2, 0);
		press(R.id.context_button1);
		assertNotNull(node(2, 0));
		state.breakSquare(state.getSquare(1, -1));
		state.breakSquare(state.getSquare(1, 0));
		assertNull(node(2, 0));
		// The cut-off platform's squares go with its node.
		assertNull(state.getSquare(2, 0));
		assertNull(state.getSquare(2, -1));
		assertNotNull(node(1, 0));
		// The broken square stays on the board as broken; its node (1, 0) is kept.
		assertTrue(state.getSquare(1, 0).isBroken());
	}

	/** Job: with no square left the destroy trigger loses the level and offers a restart. */
	@Test
	public void losingEverySquareLosesTheLevel() throws IOException {
		play(main(), 1, false);
		int[][] blueSquares = { { 1, 0 }, { 1, -1 }, { 0, 0 }, { 0, -1 }, { -1, 0 }, { -1, -1 } };
		for (int[] at : blueSquares) {
			// A square may already be gone after an earlier break, so nulls are skipped.
			if (state.getSquare(at[0], at[1]) != null) {
				state.breakSquare(state.getSquare(at[0], at[1]));
			}
		}
		for (Square square : state.getSquares().values()) {
			assertFalse(square.getPlanet() == state.getLocalPlayer());
		}
		// Frames are played so the destroy trigger can fire.
		GameHost.play(gameplay, 40, 100);
		assertEquals(gameplay.getString(R.string.youLose),
				((TextView) gameplay.findViewById(R.id.win_text)).getText().toString());
		assertEquals(View.VISIBLE, gameplay.findViewById(R.id.win_button1).getVisibility());
	}

	/** Rule: building a launcher fails level 1's "no launchers" mission at once. */
	@Test
	public void launcherFailsTheNoLaunchersMission() throws IOException {
		Main main = main();
		// The launcher has to be unlocked before the level starts, so the second button offers it
		// at 150.
		SaveData.unlockLauncher();
		play(main, 1, false);
		tap(1.5, 0.5);
		assertEquals("150", buttonText(R.id.context_button2));
		press(R.id.context_button2);
		assertSame(state.getLauncherModule(), state.getSquare(1, 0).getOccupant());
		assertTrue(state.getMissions().get(1).isFailed());
		assertFalse(state.getMissionStates()[1]);
		assertFalse(state.getMissionStates()[0]);
	}

	/** Rule: "has_weapons_each" is met only once the player owns enough of every weapon kind. */
	@Test
	public void eachWeaponTriggerNeedsEveryKind() throws IOException {
		play(main(), 1, false);
		TriggerCondition each = new TriggerCondition("has_weapons_each", "1", "stop ai,red");
		// A cannon alone is not every kind.
		state.getSquare(1, 0).replaceOccupant(state.getCannonModule());
		assertFalse(each.checkCondition(state));
		state.getSquare(1, -1).replaceOccupant(state.getLauncherModule());
		state.getSquare(0, 0).replaceOccupant(state.getLaserModule());
		assertTrue(each.checkCondition(state));
	}

	/** Rule: the visible cell range is rounded outward, and a whole number stays as it is. */
	@Test
	public void cellRangeRoundsOutward() {
		// A whole number stays as it is; only fractions move outward.
		assertEquals(-2, MathUtil.floor(-2f));
		assertEquals(-2, MathUtil.floor(-1.5f));
		assertEquals(1, MathUtil.floor(1.5f));
		assertEquals(2, MathUtil.ceil(2f));
		assertEquals(0, MathUtil.ceil(0f));
		assertEquals(2, MathUtil.ceil(1.5f));
		assertEquals(-1, MathUtil.ceil(-1.5f));
	}

	/** Job: the enemy AI, run through updatePlayerAis, spends its credits on the board. */
	@Test
	public void enemyAiBuildsWithItsCredits() throws IOException {
		play(main(), 1, true);
		Design red = state.getPlayers().get(1);
		GameHost.play(gameplay, 100, 100);
		assertTrue(red.getSpentCredits() > 0);
		int built = 0;
		for (Square square : state.getSquares().values()) {
			// Empty squares and the core are not counted as built.
			if (square.getPlanet() == red && square.getOccupant() != state.getNoWeaponModule()
					&& square.getOccupant() != state.getCoreModule()) {
				built++;
			}
		}
		for (Node each : state.getNodes().values()) {
			if (each.getPlanet() == red) {
				built++;
			}
		}
		assertTrue(built > 2);
	}
}
