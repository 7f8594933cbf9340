package uk.co.quasatro.quasatro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;

import com.b.font.FontConfig;
import com.b.font.Scene;
import com.b.font.TextureDrawer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs one level: the world (GameState) is updated on GameLoopThread and AiThread, drawn on the
 * GL thread through the Panel, and shown with the HUD (GuiController) on the UI thread.
 */
public final class Gameplay extends GAActivity implements TextureDrawer {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read the arguments Main sends; the chosen modules and specialists may be absent.
		Bundle extras = getIntent().getExtras();
		// getIntArray gives null for a missing key, so both chosen arrays may reach loadLevel as
		// null.
		levelNumber = extras.getInt("levelnumber");
		unlockedWeapons = extras.getStringArray("unlocked_weapons");
		chosenModules = extras.getIntArray("chosen_modules_for_level");
		chosenSpecialists = extras.getIntArray("chosen_specialists_for_level");
		tribeLevel = extras.getInt("tribe_level");
		level = GameData.getLevel(levelNumber);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gameplay);
		// The state must exist before loadLevel. The HUD is made after it and then handed back to
		// the state.
		state = new GameState(this);
		loadLevel();
		hud = new GuiController(this, state,
				(Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
		state.setHud(hud);

		// The GL view: touches go to the HUD, frames are drawn by draw below. The sprite
		// textures named in animations.xml are loaded by the Scene when first drawn.
		panel = (Panel) findViewById(R.id.gameplayPanel);
		panel.setGestureListener(hud);
		// The background must stay first, since Scene's tinted draw always uses the first id.
		Scene renderer = new Scene(this, new int[] {
				level.getBackgroundResId(),
				R.drawable.grid,
				R.drawable.lines,
				R.string.AudiowideFont }, this);
		renderer.prepare();
		// Applied after prepare, because only fonts already built receive the configuration. A
		// font first loaded while drawing does not.
		renderer.setConfig(new FontConfig().resetSize().withSpacing().withPadding());
		panel.setRenderer(renderer);

		// Start the game threads at the chosen game speed:
		float speed = SaveData.getGameSpeedScale();
		loopThread = new GameLoopThread(this, speed);
		loopThread.setRunning(true);
		loopThread.start();
		aiThread = new AiThread(this, speed);
		aiThread.setRunning(true);
		aiThread.start();
	}

	/** Loads the level into the world; isLoading() is true meanwhile. */
	private void loadLevel() {
		// loading is volatile because the AI thread reads it and skips its update while it is
		// true.
		loading = true;
		state.loadLevel(level, unlockedWeapons, chosenModules, chosenSpecialists,
				tribeLevel);
		loading = false;
		Analytics.startLevel(level.getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		panel.onResume();
		// The threads stay paused while the pause menu is open.
		if (findViewById(R.id.pause_layout).getVisibility() != View.VISIBLE) {
			loopThread.resumeLoop();
			aiThread.resumeLoop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		panel.onPause();
		loopThread.pause();
		aiThread.pause();
		// Saved on every pause, so the zoom survives the activity being ended.
		SaveData.setZoom((float) state.getZoom());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Let the threads leave their loops; a paused thread is woken to do so.
		loopThread.setRunning(false);
		loopThread.resumeLoop();
		aiThread.setRunning(false);
		aiThread.resumeLoop();
	}

	/** Called on the GL thread for each frame. */
	@Override
	public final void draw(GL10 gl, Scene renderer) {
		// firstFrame is only used on the GL thread, so it needs no volatile.
		if (firstFrame) {
			firstFrame = false;
			// The surface size is known now:
			state.initZoom(renderer, getResources());
			state.applyScale(renderer);
			runOnUiThread(new LoadingScreenHider(this));
		}
		state.render(gl, renderer);
		hud.countGpuFrame();
	}

	/** Called on the game loop thread. The world stands still while a hint is showing. */
	public final void update(long theDeltaTime) {
		if (restartPending) {
			// Cleared before the reload, so a restart pressed during the reload runs once more.
			restartPending = false;
			loadLevel();
		}
		if (!hintShowing) {
			state.update(theDeltaTime);
		}
		hud.update(theDeltaTime);
		hud.updateFps(theDeltaTime);
		// The UI part of each update is posted to the UI thread.
		runOnUiThread(new GameplayRunnable(this));
	}

	/** Called on the AI thread; the AIs wait while a hint shows or the level (re)loads. */
	public final void updateAi(long theDeltaTime) {
		if (!hintShowing && !loading) {
			state.updatePlayerAis(theDeltaTime);
		}
	}

	/** May be called from any thread. */
	public final void showToast(int theMessageId) {
		runOnUiThread(new ToastRunnable(this, theMessageId));
	}

	public final void setHintShowing(boolean theState) {
		hintShowing = theState;
	}

	public final Level getLevel() {
		return level;
	}

	public final boolean isLoading() {
		return loading;
	}

	/** Ends a won level; Main shows LevelWinFragment with these extras. */
	public final void finishLevel() {
		state.finishPlayerTurns();
		// Needs at least three entries.
		boolean[] missions = state.getMissionStates();
		Intent result = new Intent();
		result.putExtra("levelnumber", levelNumber);
		result.putExtra("mission1", missions[0]);
		result.putExtra("mission2", missions[1]);
		result.putExtra("mission3", missions[2]);
		setResult(1, result);
		finish();
	}

	/** Leaves the level without a result. */
	public final void quitLevel() {
		state.finishPlayerTurns();
		finish();
	}

	/** Restarts the level; the reload runs on the game loop thread before its next update. */
	public final void onRestartButton(View theView) {
		restartPending = true;
		// Also closes the menu and resumes the loop thread, which otherwise could not pick up the
		// flag.
		onResumeButton(theView);
	}

	/** Pauses the level and opens the pause menu with the missions. */
	public final void onMenuButton(View theView) {
		// Pausing before the menu shows means onResume finds it visible and keeps the threads
		// paused.
		loopThread.pause();
		aiThread.pause();
		hud.showMissions(state.getMissions(), state.getLocalPlayer());
		findViewById(R.id.pause_layout).setVisibility(View.VISIBLE);
	}

	/** Closes the pause menu and carries on. */
	public final void onResumeButton(View theView) {
		findViewById(R.id.pause_layout).setVisibility(View.GONE);
		loopThread.resumeLoop();
		aiThread.resumeLoop();
	}

	public final void onQuitButton(View theView) {
		quitLevel();
	}

	/** Closes the hint overlay. */
	public final void onHintButton(View theView) {
		hud.onHintButton();
	}

	// *************************************************************
	// ATTRIBUTES
	// *************************************************************

	GuiController hud;
	private GameState state;
	private Panel panel;
	private GameLoopThread loopThread;
	private AiThread aiThread;
	private Level level;
	private int levelNumber;
	private String[] unlockedWeapons;
	private int[] chosenModules;
	private int[] chosenSpecialists;
	private int tribeLevel;
	private volatile boolean loading = false;
	private volatile boolean hintShowing = false;
	private volatile boolean restartPending = false;
	private boolean firstFrame = true;
}
