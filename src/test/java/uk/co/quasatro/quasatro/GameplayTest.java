package uk.co.quasatro.quasatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays level 1 as Main starts it: loading, the HUD, building, winning, the pause menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {
	private ActivityController<Main> mainController;
	private ActivityController<Gameplay> controller;
	private Gameplay gameplay;
	private GameState state;

	/**
	 * Level 1 is started through Main's Play button, as a player would.
	 */
	@Before
	public void startLevelOne() throws Exception {
		mainController = GameHost.startMain();
		Main main = mainController.get();
		main.findViewById(R.id.clickToPlay).performClick();
		controller = GameHost.startGameplay(GameHost.startedIntent(main));
		gameplay = controller.get();
		state = ReflectionHelpers.getField(gameplay, "state");
	}

	@After
	public void stopThreads() {
		// Gameplay is closed before Main, the reverse of the order they were started in.
		controller.pause().stop().destroy();
		mainController.pause().stop().destroy();
	}

	private View view(int id) {
		return gameplay.findViewById(id);
	}

	private String energyText() {
		return ((TextView) view(R.id.energy)).getText().toString();
	}

	private boolean threadPaused(String name) {
		// Reads the paused flag of the named thread field by reflection.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(gameplay, name), "paused");
	}

	/** Taps the screen where map point (x, y), in cells, is drawn, and lets the loop take the tap. */
	private void tap(float x, float y) {
		int cell = ReflectionHelpers.getField(state, "scaledCellSize");
		int left = ReflectionHelpers.getField(state, "viewLeft");
		int top = ReflectionHelpers.getField(state, "viewTop");
		long now = SystemClock.uptimeMillis();
		// Map to screen: x * cell - left; with cell 64 and left 10, x = 1 lands at 54.
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				x * cell - left, y * cell - top, 0);
		gameplay.hud.onDown(event);
		gameplay.hud.onSingleTapUp(event);
		GameHost.play(gameplay, 1, 40);
	}

	/** Job: a level started with Main's extras loads, hides the loading screen and shows the HUD. */
	@Test
	public void levelStartedFromMainLoadsAndShowsTheHud() {
		assertEquals(View.GONE, view(R.id.loading_layout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.main_gui).getVisibility());
		assertSame(GameData.getLevel(1), gameplay.getLevel());
		assertEquals("blue", state.getLocalPlayer().toString());
		// 300 is level 1's starting credits.
		assertEquals("300", energyText());
	}

	/** Rule: a context bar redraws for new text, and its width follows its height by the aspect ratio. */
	@Test
	public void textBarRedrawsAndKeepsItsAspect() {
		TextProgressBar bar = (TextProgressBar) view(R.id.context_progress);
		shadowOf(bar).clearWasInvalidated();
		bar.setText("3/5");
		assertTrue(shadowOf(bar).wasInvalidated());
		TextProgressBar plain = new TextProgressBar(gameplay);
		plain.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		// A height of 50 gives a width of 250, a 5:1 ratio.
		assertEquals(250, plain.getMeasuredWidth());
	}

	/** Job: the HUD is refreshed from the world as the loop runs. */
	@Test
	public void hudFollowsTheCreditsAsTheLoopRuns() {
		GameHost.holdClock(gameplay);
		GameHost.play(gameplay, 100, 66);
		assertTrue(state.getLocalPlayerCredits() > 300);
		assertEquals(state.getLocalPlayerCredits() + "", energyText());
	}

	/** Job: surviving 60 s (red's AI stopped) wins; the win screen's OK returns 1 and the missions. */
	@Test
	public void winningFinishesWithResultOneAndTheMissions() {
		GameHost.holdClock(gameplay);
		state.setAiEnabled("red", false);
		// 660 frames of 99 make 65,340, past the minute of the hold-out mission.
		GameHost.play(gameplay, 660, 99);
		assertEquals(View.VISIBLE, view(R.id.win).getVisibility());
		view(R.id.win_button2).performClick();
		assertTrue(gameplay.isFinishing());
		assertEquals(1, shadowOf(gameplay).getResultCode());
		Intent result = shadowOf(gameplay).getResultIntent();
		// Defaults that differ from the expected values make each assertion prove the extra is
		// present.
		assertEquals(1, result.getIntExtra("levelnumber", 0));
		assertTrue(result.getBooleanExtra("mission1", false));
		assertTrue(result.getBooleanExtra("mission2", false));
		assertFalse(result.getBooleanExtra("mission3", true));
	}

	/** Job: the menu pauses both threads and lists the missions; onPause/onResume keep them paused. */
	@Test
	public void menuButtonPausesTheThreadsAndShowsTheMissions() {
		assertFalse(threadPaused("loopThread") || threadPaused("aiThread"));
		view(R.id.menuButton).performClick();
		assertEquals(View.VISIBLE, view(R.id.pause_layout).getVisibility());
		assertEquals("First Contact", ((TextView) view(R.id.level_name)).getText().toString());
		assertTrue(((TextView) view(R.id.missionText1)).getText().toString().contains("Hold out for one minute"));
		assertEquals(View.INVISIBLE, view(R.id.missionLayout3).getVisibility());
		assertTrue(threadPaused("loopThread") && threadPaused("aiThread"));
		// A lifecycle pause and resume must not unpause threads the menu paused.
		controller.pause().resume();
		assertTrue(threadPaused("loopThread") && threadPaused("aiThread"));
		view(R.id.resumeButton).performClick();
		assertEquals(View.GONE, view(R.id.pause_layout).getVisibility());
		assertFalse(threadPaused("loopThread") || threadPaused("aiThread"));
	}

	/** Job: quitting from the pause menu ends the level without a result. */
	@Test
	public void quitEndsTheLevelWithoutAResult() {
		view(R.id.menuButton).performClick();
		view(R.id.quitButton).performClick();
		assertTrue(gameplay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gameplay).getResultCode());
	}

	/** Rule: restart reloads the level on the loop thread: start credits, no turrets, no selection. */
	@Test
	public void restartReloadsTheLevel() {
		GameHost.holdClock(gameplay);
		state.getSquare(1, 0).buildWeapon(1, state);
		// Building spends credits, so the reload back to 300 can be seen.
		assertNotEquals(300, state.getLocalPlayerCredits());
		view(R.id.menuButton).performClick();
		view(R.id.restartButton).performClick();
		GameHost.holdClock(gameplay);
		// The restart runs on the loop thread, so one frame is played before checking.
		GameHost.play(gameplay, 1, 40);
		assertEquals(300, state.getLocalPlayerCredits());
		assertSame(state.getNoWeaponModule(), state.getSquare(1, 0).getOccupant());
		assertNull(state.getSelected());
	}

	/** Rule: the world stands still while a hint is showing and carries on once it is closed. */
	@Test
	public void worldWaitsWhileAHintIsShowing() {
		GameHost.holdClock(gameplay);
		tap(1, 1);
		assertEquals(View.VISIBLE, view(R.id.hint).getVisibility());
		long time = state.getTime();
		GameHost.play(gameplay, 5, 40);
		// Game time does not move while the hint is open.
		assertEquals(time, state.getTime());
		view(R.id.hintButton).performClick();
		GameHost.play(gameplay, 2, 40);
		assertEquals(View.GONE, view(R.id.hint).getVisibility());
		assertTrue(state.getTime() > time);
	}
}
