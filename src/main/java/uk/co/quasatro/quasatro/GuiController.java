/*
 * Bridges touch gestures, the game world and the Android view tree for a level. Gesture callbacks
 * only record pending flags and the touch position. update consumes those flags to aim, select and
 * fire context actions, and samples energy and fps. refreshGui then pushes the resulting state
 * into the views: hint overlay, win/lose panel, energy, fps, context buttons and panel, timer.
 * Each request method follows the same pattern of setting a plain field now and acting on it at
 * the next update or refresh, with no locking around the shared fields.
 */
package uk.co.quasatro.quasatro;

import android.graphics.drawable.AnimationDrawable;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

public final class GuiController implements GameGestureListener {

	/** Constructs a new Gui Controller. */
	public GuiController(Gameplay theParent, GameState theWorld,
			Vibrator theVibrator) {
		// Cache references:
		gameplay = theParent;
		gameWorld = theWorld;
		vibrator = theVibrator;
		// Milliseconds, the unit Vibrator.vibrate(long) takes.
		vibrateDuration = 20;

		// Obtain references to layouts and buttons:
		hintLayout = (LinearLayout) gameplay.findViewById(R.id.hint);
		hintText = (TextView) gameplay.findViewById(R.id.hint_text);
		hintImage = (ImageView) gameplay.findViewById(R.id.hintImage);
		winLayout = (LinearLayout) gameplay.findViewById(R.id.win);
		mainGui = (RelativeLayout) gameplay.findViewById(R.id.main_gui);
		pauseLayout = (LinearLayout) gameplay.findViewById(R.id.pause_layout);
		ImageView img = (ImageView) mainGui.findViewById(R.id.energy_icon);
		// The energy icon's drawable must be an AnimationDrawable or this cast throws; the
		// animation is started once here.
		AnimationDrawable anim = (AnimationDrawable) img.getDrawable();
		anim.start();
		energyText = (TextView) mainGui.findViewById(R.id.energy);
		// The upgrade panel is sized from the local player's slot count, so the game world's local
		// player must already exist when the controller is built.
		int slots = gameWorld.getLocalPlayer().getSlots();
		upgradePanel = (UpgradePanel) mainGui.findViewById(R.id.upgrade_panel);
		upgradePanel.applySlotCount(slots,
				mainGui.findViewById(R.id.upgradeSpacer));
		fpsText = (TextView) mainGui.findViewById(R.id.fps);
		menuButton = (SquareButton) mainGui.findViewById(R.id.menuButton);
		contextButtons = (ContextButtons) mainGui
				.findViewById(R.id.context_buttons);
		contextButtons.setGuiController(this);
		contextPanel = (ContextPanel) mainGui.findViewById(R.id.context_panel);
		contextPanel.setUp();
		// Initial refresh of panels:
		refreshGui();
	}

	/** Processes the pending input flags and updates counters. */
	public final void update(long theDeltaTime) {

		// Handle pending touches and reset them:

		if (touchDownPending == true) {
			// Check whether the touch hits an aiming point:
			aimCode = gameWorld.hitTestCrosshair((int) touchX, (int) touchY);
			GameLog.debug("Crosshair", "Aim Code:" + aimCode);
			// An aim code of 0 means the touch hit no crosshair; any other value starts aiming and
			// anchors the aim point at the touch position.
			if (aimCode != 0) {
				aiming = true;
				aimX = touchX;
				aimY = touchY;
			}
			touchDownPending = false;
		}

		// A touch-up, queued by onTick, ends any aim in progress.
		if (touchUpPending == true) {
			if (aiming) {
				aiming = false;
			}
			touchUpPending = false;
		}

		if (tapPending == true) {
			if (!aiming) {
				// A tap after a long press (pressed true) skips reselection because the press
				// already selected. Otherwise the selection is cleared and redone at the tap
				// point, vibrating and clicking only when selectAt reports a hit. Either way
				// selectHighlighted runs and pressed is reset for the next gesture.
				if (!pressed) {
					// Press didn't do anything, so select instead.
					gameWorld.clearSelection();
					if (gameWorld.selectAt((int) touchX, (int) touchY)) {
						// Vibrate and click.
						if (SaveData.isVibrationEnabled())
							vibrator.vibrate(vibrateDuration);
						playClickSound();
					}
				}

				gameWorld.selectHighlighted();
				pressed = false;
			}
			tapPending = false;
		}

		// A long press selects at once and sets pressed, so the tap that ends it does not select a
		// second time.
		if (pressPending == true) {
			if (!aiming) {
				gameWorld.clearSelection();
				if (gameWorld.selectAt((int) touchX, (int) touchY)) {
					// Vibrate and click.
					if (SaveData.isVibrationEnabled())
						vibrator.vibrate(vibrateDuration);
					playClickSound();
				}
				pressed = true;
			}
			pressPending = false;
		}

		// The button number is passed to fire as the action index; the flag is cleared only in the
		// same branch as the fire, which needs a current context.
		if (contextButton1Pending == true && currentContext != null) {
			GameLog.info("Gui", "Context button 1 pressed.");
			currentContext.fire(gameWorld, 1);
			contextButton1Pending = false;
		}

		if (contextButton2Pending == true && currentContext != null) {
			GameLog.info("Gui", "Context button 2 pressed.");
			currentContext.fire(gameWorld, 2);
			contextButton2Pending = false;
		}

		if (contextButton3Pending == true && currentContext != null) {
			GameLog.info("Gui", "Context button 3 pressed.");
			currentContext.fire(gameWorld, 3);
			contextButton3Pending = false;
		}

		if (buildHullPending == true) {
			GameLog.info("Gui", "Build hull button pressed.");
			buildHullPending = false;
		}

		// Update energy:
		int newEnergy = gameWorld.getLocalPlayerCredits();
		// energyChanged is read by refreshGui; for example, credits going from 120 to 95 flags a
		// change and stores 95.
		if (energy != newEnergy) {
			energyChanged = true;
			energy = newEnergy;
		}

		// Update fps:
		int newCpuFps = cpuFps;
		int newGpuFps = gpuFps;
		if (newCpuFps != lastCpuFps || newGpuFps != lastGpuFps) {
			fpsChanged = true;
		}

		// Runs on every call with whatever context refreshGui last picked, null included.
		contextPanel.update(currentContext, theDeltaTime, gameWorld);

	}

	/** Refreshes the GUI from the game world and pending requests. */
	public final void refreshGui() {
		// Grab new context:
		currentContext = gameWorld.getSelected();
		// Only an object whose class is exactly Square is checked, not a subclass. If it is not
		// broken and its health is at or below zero, it is treated as dead, and the world's
		// selection is cleared as well, so it is not picked again on the next refresh.
		if (currentContext != null
				&& currentContext.getClass() == Square.class) {
			if (((Square) currentContext).isBroken() == false
					&& ((Square) currentContext).getHealth() <= 0) {
				// Treat the square as being dead & clear the selection:
				gameWorld.setSelected(null);
				currentContext = null;
			}
		}

		// Update GUI:
		if (hintButtonPending == true) {
			GameLog.info("Gui", "Hint button pressed.");
			hintLayout.setVisibility(View.GONE);
			hintButtonPending = false;
			setInputEnabled(true);
			gameplay.setHintShowing(false);
			hintShowing = false;
		}

		if (pendingHint != null) {
			GameLog.info("Gui", "Bringing up hint");
			hintText.setText(pendingHint.hintText);

			// A resource id of 0 means no image, so the view is hidden rather than left showing
			// the previous hint's picture.
			if (pendingHint.hintImageResId != 0) {
				hintImage.setImageResource(pendingHint.hintImageResId);
				hintImage.setVisibility(View.VISIBLE);
			} else {
				hintImage.setVisibility(View.GONE);
			}

			hintLayout.setVisibility(View.VISIBLE);
			pendingHint = null;
			// Input stays off while the hint is up; the hintButtonPending branch above turns it
			// back on.
			setInputEnabled(false);
			gameplay.setHintShowing(true);
			hintShowing = true;
		}

		// Win and lose share one layout, and win takes precedence when both are queued for the
		// same refresh.
		if (winPending == true) {
			// Set the correct text first:
			TextView winText = (TextView) winLayout.findViewById(R.id.win_text);
			winText.setText(R.string.youwin);
			// Hide the restart button:
			Button restartButton = (Button) winLayout
					.findViewById(R.id.win_button1);
			restartButton.setVisibility(View.GONE);
			// Set up the quit button:
			Button quitButton = (Button) winLayout
					.findViewById(R.id.win_button2);
			quitButton.setText(R.string.ok);
			// A new listener replaces whatever an earlier lose screen attached to this shared
			// button.
			quitButton.setOnClickListener(new FinishLevelClickListener(this));
			// Show it:
			winLayout.setVisibility(View.VISIBLE);
			winPending = false;
		} else if (losePending == true) {
			// Set the correct text first:
			TextView loseText = (TextView) winLayout
					.findViewById(R.id.win_text);
			loseText.setText(R.string.youLose);
			// Set up the restart button:
			Button restartButton = (Button) winLayout
					.findViewById(R.id.win_button1);
			restartButton.setVisibility(View.VISIBLE);
			// Restart hides the shared layout itself after asking gameplay to restart.
			restartButton.setOnClickListener(new RestartClickListener(this));
			// Set up the quit button:
			Button quitButton = (Button) winLayout
					.findViewById(R.id.win_button2);
			quitButton.setText(R.string.quit);
			quitButton.setOnClickListener(new QuitClickListener(this));
			// Show it:
			winLayout.setVisibility(View.VISIBLE);
			losePending = false;
		}

		if (energyChanged) {
			energyText.setText(energy + "");
		}

		// The fps text is shown only when display is on and a sample differs from the stored last
		// values; in every other case it is made invisible.
		if (fpsVisible && fpsChanged) {
			fpsText.setText("CPU fps: " + cpuFps + "\nGPU fps: " + gpuFps);
			fpsText.setVisibility(View.VISIBLE);
		} else {
			fpsText.setVisibility(View.INVISIBLE);
		}

		// Buttons and panel follow the selection and are hidden when nothing is selected,
		// including when a dead square was just dropped.
		if (currentContext != null) {
			contextButtons.showButtons(currentContext, gameWorld.getLocalPlayer());
			contextPanel.showContext(currentContext);
		} else {
			contextButtons.hideButtons();
			contextPanel.hidePanel();
		}

		upgradePanel.showUpgrades(gameWorld.getLocalPlayer());

		// guiVisible starts false, so the main GUI stays hidden until onLoadingComplete shows it.
		if (guiVisible == false) {
			mainGui.setVisibility(View.GONE);
		} else {
			mainGui.setVisibility(View.VISIBLE);
		}

		if (gameWorld.showsTimer()) {
			TextView timer = (TextView) mainGui.findViewById(R.id.levelTimer);
			// lastTimerSecond starts at -1, so the timer view is made visible only on the first
			// write.
			if (lastTimerSecond == -1) {
				timer.setVisibility(View.VISIBLE);
			}
			// Example: a time of 125400 ms gives elapsed 125 and seconds 5, so formatTime receives
			// 2 and 5; the text is rewritten only when the seconds value changes.
			int elapsed = (int) (gameWorld.getTime() / 1000);
			int seconds = elapsed % 60;
			if (seconds != lastTimerSecond) {
				lastTimerSecond = seconds;
				timer.setText(MathUtil.formatTime(elapsed / 60,
						lastTimerSecond));
			}
		}

		// Reuses the levelTimer view and lastTimerSecond, which here holds the last credits shown.
		// Every player with a plan writes its credits, so when there are several, the last such
		// player in the list is the one left on screen.
		if (gameWorld.showsEnemyResources()) {
			TextView timer = (TextView) mainGui.findViewById(R.id.levelTimer);
			if (lastTimerSecond == -1) {
				timer.setVisibility(View.VISIBLE);
			}
			for (Design p : gameWorld.getPlayers()) {
				if (p.hasPlan()) {
					int creds = p.getCredits();
					if (creds != lastTimerSecond) {
						lastTimerSecond = creds;
						timer.setText("Enemy Resources: " + creds);
					}
				}
			}
		}
	}

	/** Enables or disables user input. */
	public final void setInputEnabled(boolean theState) {
		// Turning input off makes every gesture callback ignore events and also disables the
		// context buttons and the menu button.
		inputEnabled = theState;
		contextButtons.setButtonsEnabled(theState);
		menuButton.setEnabled(theState);
	}

	/**
	 * Unlike setInputEnabled, this leaves gesture handling and the menu button as they are.
	 */
	public final void setContextButtonsEnabled(boolean theState) {
		contextButtons.setButtonsEnabled(theState);
	}

	/** Queues a press of context button 1. */
	public final void requestContextButton1() {
		contextButton1Pending = true;
	}

	/** Queues a press of context button 2. */
	public final void requestContextButton2() {
		contextButton2Pending = true;
	}

	/** Queues a press of context button 3. */
	public final void requestContextButton3() {
		contextButton3Pending = true;
	}

	/** Queues closing of the hint overlay. */
	public final void onHintButton() {
		hintButtonPending = true;
	}

	/** Queues the win screen. */
	public final void showWin() {
		winPending = true;
	}

	/** Queues the lose screen. */
	public final void showLose() {
		losePending = true;
	}

	/**
	 * Takes effect at the next refreshGui, and the text appears only once a sample sets
	 * fpsChanged.
	 */
	public final void toggleFps() {
		fpsVisible = !fpsVisible;
	}

	/**
	 * Takes effect at the next refreshGui, which hides or shows mainGui from this flag.
	 */
	public final void toggleGui() {
		guiVisible = !guiVisible;
	}

	/** Shows the main GUI once the level is on screen; runs on the UI thread. */
	public final void onLoadingComplete() {
		// Setting the flag as well keeps later refreshGui calls from hiding the GUI again.
		guiVisible = true;
		mainGui.setVisibility(View.VISIBLE);
	}

	public final void showHint(HintInfo theInfo) {
		// The hint appears at the next refreshGui. The synthetic tap, whose null event
		// onSingleTapUp never reads, queues a tap for the next update, but only while input is
		// enabled.
		pendingHint = theInfo;
		onSingleTapUp(null);
	}

	public final boolean isAiming() {
		return aiming;
	}

	public final int getAimCode() {
		return aimCode;
	}

	/**
	 * Aim coordinates start at the touch point and are moved by onScroll while aiming.
	 */
	public final float getAimX() {
		return aimX;
	}

	public final float getAimY() {
		return aimY;
	}

	public final void clearContextSelection() {
		contextButtons.clearSelection();
	}

	public final void updateFps(long theDeltaTime) {
		// Counts update calls and, once more than 1000 ms have built up, publishes both counts as
		// per-second rates and restarts the counters. Example: 60 calls of 17 ms reach 1020 ms, so
		// cpuFps becomes 60, and the extra 20 ms is discarded.
		fpsElapsed += theDeltaTime;
		cpuFrameCount++;
		if (fpsElapsed > 1000) {
			cpuFps = cpuFrameCount;
			gpuFps = gpuFrameCount;
			fpsElapsed = 0;
			cpuFrameCount = 0;
			gpuFrameCount = 0;
		}
	}

	public final void countGpuFrame() {
		// Counted apart from update calls, so the CPU and GPU rates can differ.
		gpuFrameCount++;
	}

	public final void showMissions(CopyOnWriteArrayList<Mission> missions,
			Design localPlayer) {
		TextView levelName = (TextView) pauseLayout
				.findViewById(R.id.level_name);
		levelName.setText(gameplay.getLevel().getName());
		// There are three rows, so missions must hold at most three entries.
		LinearLayout[] layouts = {
				(LinearLayout) pauseLayout.findViewById(R.id.missionLayout1),
				(LinearLayout) pauseLayout.findViewById(R.id.missionLayout2),
				(LinearLayout) pauseLayout.findViewById(R.id.missionLayout3) };
		TextView[] texts = { (TextView) pauseLayout.findViewById(R.id.missionText1),
				(TextView) pauseLayout.findViewById(R.id.missionText2),
				(TextView) pauseLayout.findViewById(R.id.missionText3) };

		for (int i = 0; i < missions.size(); i++) {
			String mText = missions.get(i).describe(localPlayer, gameWorld);
			texts[i].setText(MathUtil.bulletText(mText));
		}
		// Rows past the end of the list are hidden; an empty list hides all three.
		for (int i = missions.size(); i < 3; i++) {
			layouts[i].setVisibility(View.INVISIBLE);
		}

		ImageView[] imgs = {
				(ImageView) pauseLayout.findViewById(R.id.missionTick1),
				(ImageView) pauseLayout.findViewById(R.id.missionTick2),
				(ImageView) pauseLayout.findViewById(R.id.missionTick3) };

		for (int i = 0; i < missions.size(); i++) {
			// Completion wins over failure. A complete mission shows a tick, a failed one shows
			// the failed icon, and any other hides the icon.
			if (!missions.get(i).isComplete()) {
				if (missions.get(i).isFailed()) {
					imgs[i].setVisibility(View.VISIBLE);
					imgs[i].setImageResource(R.drawable.mission_failed);
				} else {
					imgs[i].setVisibility(View.INVISIBLE);
				}
			} else {
				imgs[i].setVisibility(View.VISIBLE);
				imgs[i].setImageResource(R.drawable.tick);
			}
		}
	}

	private void playClickSound() {
		// Playing a sound touches a view, so the call is posted to the UI thread rather than run
		// on the calling thread.
		gameplay.runOnUiThread(new ClickSoundRunnable(this));
	}

	public final boolean isHintShowing() {
		return hintShowing;
	}

	@Override
	/** Queues the end of the current touch so aiming stops. */
	public final void onTick() {
		if (inputEnabled) {
			touchUpPending = true;
		}
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		// Each down overwrites the stored position, so the tap and press that follow act where the
		// last down landed; every callback here returns false.
		if (inputEnabled) {
			GameLog.debug("Gui", "onDown: " + event.toString());
			touchDownPending = true;
			touchX = event.getX();
			touchY = event.getY();
		}
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent event) {
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		if (inputEnabled) {
			GameLog.debug("Gui", "onScroll:" + distanceX + "," + distanceY);
			// GestureDetector reports scroll distance as the previous position minus the current
			// one, so subtracting it makes the aim point follow the finger; outside aiming the
			// view pans and the hover highlight is cleared.
			if (aiming) {
				// Scroll the aiming point instead!
				aimX -= distanceX;
				aimY -= distanceY;
			} else {
				gameWorld.pan(distanceX, distanceY);
				gameWorld.clearHighlight();
			}
		}
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent event) {
		if (inputEnabled) {
			GameLog.debug("Gui", "onShowPress: " + event.toString());
			pressPending = true;
		}
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		if (inputEnabled) {
			tapPending = true;
		}
		return false;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		// Zoom if enabled:
            if (inputEnabled) {
                GameLog.debug("Gui", "Scale factor = " + detector
                        .getScaleFactor());
                gameWorld.zoom(detector.getScaleFactor());
            }
		// Returning true tells ScaleGestureDetector the event was handled, so the next factor is
		// measured from this event; with input off the pinch is still consumed, just without
		// zooming.
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		// True lets the detector keep sending onScale for this pinch.
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
	}

	// *************************************************************
	// ATTRIBUTES
	// *************************************************************

	Gameplay gameplay;
	private GameState gameWorld;
	private Vibrator vibrator;
	private int vibrateDuration;

	private TextView energyText;
	private UpgradePanel upgradePanel;
	private TextView fpsText;
	private SquareButton menuButton;
	private ContextButtons contextButtons;
	private ContextPanel contextPanel;
	private LinearLayout hintLayout;
	private TextView hintText;
	private ImageView hintImage;
	LinearLayout winLayout;
	RelativeLayout mainGui;
	private LinearLayout pauseLayout;

	private int energy = 0;
	private boolean energyChanged = false;
	private int cpuFps;
	private int gpuFps;
	private int lastCpuFps = 0;
	private int lastGpuFps = 0;
	private int cpuFrameCount;
	private int gpuFrameCount;
	private int fpsElapsed;
	private boolean fpsChanged = false;

	private boolean touchDownPending = false;
	/**
	 * Starts true so the first update ends any aiming state.
	 */
	private boolean touchUpPending = true;
	private boolean tapPending = false;
	private boolean pressPending = false;
	private float touchX;
	private float touchY;

	/**
	 * Set by a long press and cleared by the next tap.
	 */
	private boolean pressed = false;

	private boolean buildHullPending = false;
	private boolean contextButton1Pending = false;
	private boolean contextButton2Pending = false;
	private boolean contextButton3Pending = false;
	/**
	 * The selection as read at the last refreshGui; update uses it between refreshes.
	 */
	private MapObject currentContext;
	private boolean fpsVisible = false;
	private boolean hintButtonPending = false;
	private boolean winPending = false;
	private boolean losePending = false;
	private HintInfo pendingHint = null;
	private boolean guiVisible = false;

	private boolean aiming = false;
	private float aimX;
	private float aimY;
	private boolean inputEnabled = true;
	/**
	 * -1 until the timer or enemy-resources text is first written; afterwards it holds the last
	 * seconds value or credit count shown.
	 */
	private int lastTimerSecond = -1;
	private boolean hintShowing = false;
	private int aimCode = 0;
	
}
