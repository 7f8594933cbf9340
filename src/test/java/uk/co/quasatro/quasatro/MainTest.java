package uk.co.quasatro.quasatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Main as one whole: start-up, the star map, Play, the win panel and the keys.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private ActivityController<Main> controller;
	private ActivityController<Gameplay> game;
	private Main main;

	private void start() throws IOException {
		// Cleared so the check below sees only the GL calls of this start.
		GameHost.glCalls.clear();
		controller = GameHost.startMain();
		main = controller.get();
	}

	@After
	public void close() {
		if (game != null) {
			game.pause().stop().destroy();
		}
		controller.pause().stop().destroy();
	}

	private Fragment leftPanel() {
		return main.getSupportFragmentManager().findFragmentById(R.id.leftPanel);
	}

	/** Where the star map's last frame drew the map point (x, y) on the screen. */
	private float[] onScreen(int x, int y) {
		StarmapRenderer map = main.getMainMenu().starmap;
		float scale = ReflectionHelpers.getField(map, "renderScale");
		int offsetX = ReflectionHelpers.getField(map, "offsetX");
		int offsetY = ReflectionHelpers.getField(map, "offsetY");
		// Screen = map * scale - offset; with scale 2 and offset 100, x = 80 lands at 60.
		return new float[] { x * scale - offsetX, y * scale - offsetY };
	}

	private void touch(float[] point) {
		View panel = main.findViewById(R.id.starMapPanel);
		long time = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		// A down and an up 50 apart, read as a short tap.
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
	}

	private boolean key(int code) {
		// The key goes straight to onKeyDown; its return value says whether Main consumed it.
		return main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Start-up loads the data, draws the star map and offers Play on a first run. */
	@Test
	public void startShowsStarMapAndPlay() throws IOException {
		start();
		assertTrue(GameData.isLoaded());
		assertTrue(GameHost.glCalls.contains("glDrawElements"));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.loading).getVisibility());
		assertEquals(main.getString(R.string.play), ((TextView) main.findViewById(R.id.clickToPlay)).getText().toString());
	}

	/** A tap on a level system selects it and opens its details in the left panel. */
	@Test
	public void tapOnSystemOpensItsPanel() throws IOException {
		start();
		touch(onScreen(GameData.getSystem(1).getX(), GameData.getSystem(1).getY()));
		// The fragment is added asynchronously, so the main looper is idled until it appears.
		GameHost.idleUntil(() -> leftPanel() != null);
		assertTrue(leftPanel() instanceof LevelDetailsFragment);
		assertSame(GameData.getSystem(1), main.getCurrentSelection());
		assertEquals(1, main.getMenuState());
	}

	/** Play on a first run starts Gameplay on level 1 with the player's weapons and tribe level. */
	@Test
	public void playStartsLevelOne() throws IOException {
		start();
		main.findViewById(R.id.clickToPlay).performClick();
		Intent intent = GameHost.startedIntent(main);
		assertEquals(Gameplay.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("levelnumber", 0));
		assertArrayEquals(SaveData.getAvailableModuleTypes(), intent.getStringArrayExtra("unlocked_weapons"));
		assertEquals(GameData.getTribeLevel(), intent.getIntExtra("tribe_level", -1));
		// Main is paused before Gameplay starts, as when one activity covers another.
		controller.pause();
		game = GameHost.startGameplay(intent);
		assertSame(GameData.getLevel(1), game.get().getLevel());
	}

	/** A tap farther than the tap radius from every system selects nothing and opens nothing. */
	@Test
	public void tapAwayFromSystemsSelectsNothing() throws IOException {
		start();
		float[] point = onScreen(-150, 150);
		// tapAt is called directly, at a point far from every system.
		main.getMainMenu().starmap.tapAt(point[0], point[1]);
		GameHost.idle();
		assertNull(main.getCurrentSelection());
		assertNull(leftPanel());
	}

	/** Play waits for the star map's first frame, and starts one level until Main is back in front. */
	@Test
	public void playStartsOneLevelOnlyWhenReady() throws IOException {
		// launchMain is used instead of startMain, so no star map frame has been drawn yet.
		controller = GameHost.launchMain();
		main = controller.get();
		GameHost.idleUntil(() -> main.getMainMenu() != null);
		View play = main.findViewById(R.id.clickToPlay);
		play.performClick();
		// A click before the first frame starts nothing.
		assertNull(GameHost.startedIntent(main));
		GameHost.frame(main, R.id.starMapPanel);
		GameHost.idle();
		play.performClick();
		play.performClick();
		assertNotNull(GameHost.startedIntent(main));
		// The second click started no second level.
		assertNull(GameHost.startedIntent(main));
		// Bringing Main back to the front allows Play to start a level again.
		controller.pause().resume();
		play.performClick();
		assertNotNull(GameHost.startedIntent(main));
	}

	/** With level 1 complete, the splash fades out to the star map instead of offering Play. */
	@Test
	public void returnVisitRemovesSplash() throws IOException {
		start();
		SaveData.markLevelComplete(1, 0);
		// Main is rebuilt so start-up reads the saved completion.
		controller.pause().stop().destroy();
		start();
		// Time for the splash fade to end and the splash view to be removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(main.findViewById(R.id.splashScreen));
	}

	/** A won level's result goes back to Main, which shows the level-win panel; back there acts as its OK. */
	@Test
	public void wonLevelShowsWinPanel() throws IOException {
		start();
		main.findViewById(R.id.clickToPlay).performClick();
		Intent intent = GameHost.startedIntent(main);
		controller.pause();
		game = GameHost.startGameplay(intent);
		controller.stop();
		Gameplay gameplay = game.get();
		// Ends the level at once, without playing it.
		gameplay.finishLevel();
		assertTrue(gameplay.isFinishing());
		// The result is handed to Main here, because the test drives the activities itself.
		shadowOf(main).receiveResult(intent, shadowOf(gameplay).getResultCode(), shadowOf(gameplay).getResultIntent());
		controller.restart().resume();
		GameHost.idle();
		assertTrue(leftPanel() instanceof LevelWinFragment);
		// 6 is the menu state with the win panel open.
		assertEquals(6, main.getMenuState());
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		GameHost.idle();
		assertTrue(leftPanel() instanceof TribeProgressFragment);
	}

	/** Back closes an open panel, and on the bare star map it leaves the game. */
	@Test
	public void backClosesPanelThenFinishes() throws IOException {
		start();
		main.findViewById(R.id.settingsTab).performClick();
		GameHost.idleUntil(() -> leftPanel() != null);
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		GameHost.idle();
		assertNull(leftPanel());
		// 0 is the menu state of the bare star map.
		assertEquals(0, main.getMenuState());
		assertFalse(main.isFinishing());
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** Music paused without a fade stops playing at once, and a stop then releases the player. */
	@Test
	public void pauseWithoutFadeLetsStopRelease() throws IOException {
		start();
		MusicHandler music = new MusicHandler(main);
		music.loadTrack(R.raw.campaign);
		music.play(0);
		// A fade time of 0 stops playback at once.
		music.pause(0);
		assertFalse(music.player.isPlaying());
		music.stop();
		assertNull(music.player);
	}

	/** The volume keys are consumed and change the music stream's volume. */
	@Test
	public void volumeKeysAdjustMusicVolume() throws IOException {
		start();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5 shows each key moving the volume by one step.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
