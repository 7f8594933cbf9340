package uk.co.quasatro.quasatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README): runs Main as installed from the store, on Robolectric as the Android host,
 * prints the texts on screen and writes screenshots under target/. It asserts nothing, and its
 * name keeps it out of `mvn test`:
 *   mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=STEPS]
 * STEPS, comma separated, run in order: play, system:N, tab:NAME (cannon, launcher, laser,
 * specialist, log, tribe, badges, settings), level:N (play level N from its panel for up to
 * 5 minutes of game time, until it is won or lost, then OK or Quit), enter:N (start level N from
 * its panel), click:ID (a view of the screen on top; ID/N the N-th item of a list); in a level tap:X/Y (a touch on the board at
 * map point X,Y in cells), aim:X/Y/A (drag the crosshair of the selected turret on square X,Y to
 * angle A) and wait:S (S seconds of game time).
 * The GL star map and level are drawn through a recording GL10, so screenshots show the views only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class GameStart {
	/**
	 * Screenshots go under the buildDir property, or target/ when it is unset.
	 */
	private final File folder = new File(System.getProperty("buildDir", "target"));
	private ActivityController<Main> controller;
	private Main main;
	/** The level on top of Main, and the intent that started it. */
	private ActivityController<Gameplay> game;
	private Intent gameIntent;

	@Test
	public void start() throws Exception {
		// Real animations are needed for show() to run them out before each screenshot.
		ShadowView.setUseRealViewAnimations(true);
		controller = GameHost.startMain();
		main = controller.get();
		System.out.println("star map: its first frame made " + GameHost.glCalls.stream()
				.filter("glDrawElements"::equals).count() + " GL draw calls (not in the screenshots)");
		show(main, "start-main");
		for (String step : System.getProperty("start", "").split(",")) {
			// Steps without a colon have length 1 and only match play; a wrong count falls through
			// to the unknown-step message.
			String[] part = step.trim().split(":");
			if (part[0].equals("play")) {
				play();
			} else if (part[0].equals("system") && part.length == 2) {
				openSystem(GameData.getSystem(Integer.parseInt(part[1])));
				show(main, "start-system-" + part[1]);
			} else if (part[0].equals("tab") && part.length == 2) {
				tab(part[1]);
			} else if (part[0].equals("level") && part.length == 2) {
				if (level(Integer.parseInt(part[1]))) {
					// Up to 300 s of game time, as 3000 frames of 100 ms, stopping early on a win
					// or loss.
					await(300);
					show(game.get(), "start-level-" + part[1] + "-gameplay");
					// Leaves the result screen; click does nothing when the button is not shown.
					click("win_button2");
				}
			} else if (part[0].equals("enter") && part.length == 2) {
				level(Integer.parseInt(part[1]));
			} else if (part[0].equals("click") && part.length == 2) {
				click(part[1]);
			} else if (game != null && part.length == 2 && part[0].matches("tap|aim|wait")) {
				String[] value = part[1].split("/");
				if (part[0].equals("tap")) {
					// Centring first keeps the touched point on screen, whatever the board's
					// scroll.
					GameHost.centre(game.get(), Double.parseDouble(value[0]), Double.parseDouble(value[1]));
					GameHost.touch(game.get(), Double.parseDouble(value[0]), Double.parseDouble(value[1]));
				} else if (part[0].equals("aim")
						&& state().getSquare(Integer.parseInt(value[0]), Integer.parseInt(value[1])) == state().getSelected()) {
					GameHost.aim(game.get(), Integer.parseInt(value[0]), Integer.parseInt(value[1]), Integer.parseInt(value[2]));
				} else if (part[0].equals("wait")) {
					await(Integer.parseInt(value[0]));
				} else {
					System.out.println("aim: no selected turret on square " + value[0] + "/" + value[1]);
				}
				show(game.get(), "start-" + part[0] + "-" + part[1].replace('/', '_'));
			} else if (!step.isEmpty()) {
				System.out.println("unknown step " + step
						+ " (play, system:N, tab:NAME, level:N, enter:N, click:ID, and in a level tap:X/Y, aim:X/Y/A, wait:S)");
			}
		}
		if (game != null) {
			// Gameplay is shut down before Main, as it sits on top.
			game.pause().stop().destroy();
		}
		controller.pause().stop().destroy();
	}

	/** Play on the splash: level 1 with real game threads for 5 s, then Quit back to Main. */
	private void play() throws IOException {
		View playButton = main.findViewById(R.id.clickToPlay);
		// After level 1 is won the splash and its Play button are gone.
		if (playButton == null || !playButton.isShown()) {
			System.out.println("play: no Play on screen (level 1 is done; use system:1 or level:1)");
			return;
		}
		playButton.performClick();
		gameIntent = GameHost.startedIntent(main);
		enter(gameIntent);
		Gameplay gameplay = game.get();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			GameHost.frame(gameplay, R.id.gameplayPanel);
			GameHost.idle();
			SystemClock.sleep(40);
		}
		show(gameplay, "start-gameplay");
		gameplay.findViewById(R.id.menuButton).performClick();
		GameHost.idle();
		gameplay.findViewById(R.id.quitButton).performClick();
		leave();
		show(main, "start-back");
	}

	/** Taps the system's position on the star map and waits for its panel. */
	private boolean openSystem(TechNode node) {
		if (node == null) {
			System.out.println("system: no such system");
			return false;
		}
		StarmapRenderer map = main.getMainMenu().starmap;
		float scale = ReflectionHelpers.getField(map, "renderScale");
		int offsetX = ReflectionHelpers.getField(map, "offsetX");
		int offsetY = ReflectionHelpers.getField(map, "offsetY");
		// Star map coordinates are scaled and then offset into panel pixels.
		float x = node.getX() * scale - offsetX;
		float y = node.getY() * scale - offsetY;
		// Compared by identity: a new fragment in the left panel means the tap opened something.
		Fragment before = leftPanel();
		View panel = main.findViewById(R.id.starMapPanel);
		long time = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The panel may change on a later main-thread turn, so this waits up to 2 s of real time.
		long end = System.currentTimeMillis() + 2000;
		while (leftPanel() == before && System.currentTimeMillis() < end) {
			GameHost.idle();
			SystemClock.sleep(10);
		}
		GameHost.frame(main, R.id.starMapPanel);
		GameHost.idle();
		boolean opened = leftPanel() != before;
		System.out.println("tap at " + (int) x + "," + (int) y + " on system " + node.getNodeId() + ": selection "
				+ (main.getCurrentSelection() == null ? "none" : "system " + main.getCurrentSelection().getNodeId())
				+ (opened ? ", opened " + leftPanel().getClass().getSimpleName() : ", no panel opened"));
		return opened;
	}

	private void tab(String name) throws IOException {
		// The badges tab's id is badgeTab, not badgesTab; getIdentifier returns 0 for an unknown
		// name.
		int id = main.getResources().getIdentifier(name.equals("badges") ? "badgeTab" : name + "Tab", "id",
				main.getPackageName());
		if (id == 0 || !main.findViewById(id).isShown()) {
			System.out.println("tab " + name + ": no such tab on screen");
			return;
		}
		main.findViewById(id).performClick();
		GameHost.idle();
		show(main, "start-tab-" + name);
	}

	/** Opens level N's panel on the star map and presses Play: the level is on top, its clock held. */
	private boolean level(int number) throws IOException {
		TechNode system = null;
		SparseArray<TechNode> systems = GameData.getSystems();
		// Picks the system of type 0 whose required level has this id; if several match, the last
		// one wins.
		for (int i = 0; i < systems.size(); i++) {
			TechNode node = systems.valueAt(i);
			if (node.getType() == 0 && node.getRequirement().getLevelId() == number) {
				system = node;
			}
		}
		// Play only exists on a LevelDetailsFragment, so any other panel counts as not opened.
		if (!openSystem(system) || !(leftPanel() instanceof LevelDetailsFragment)) {
			System.out.println("level: level " + number + " cannot be opened from the star map yet");
			return false;
		}
		click("play_level_button");
		return game != null;
	}

	private GameState state() {
		return ReflectionHelpers.getField(game.get(), "state");
	}

	/** Plays the level on top for up to the given seconds of game time, until it is won or lost. */
	private void await(int seconds) throws IOException {
		Gameplay gameplay = game.get();
		View result = gameplay.findViewById(R.id.win);
		// Frames of 100 ms, 10 per second of game time, checking the result view before each one.
		for (int frame = 0; frame < seconds * 10 && result.getVisibility() != View.VISIBLE; frame++) {
			GameHost.play(gameplay, 1, 100);
		}
	}

	/**
	 * Clicks the view with the given id name in the activity on top. A level that Main starts
	 * comes on top; one that finishes hands its result back to Main.
	 */
	private void click(String name) throws IOException {
		String[] part = name.split("/");
		Activity top = game != null ? game.get() : main;
		// Ids resolve through Main's resources, so the same names work for views of Gameplay.
		int id = main.getResources().getIdentifier(part[0], "id", main.getPackageName());
		View view = id == 0 ? null : top.findViewById(id);
		if (view == null || !view.isShown()) {
			System.out.println("click: no " + part[0] + " on screen");
			return;
		}
		// "ID/N" clicks item N of a list; any other view simply gets performClick.
		if (part.length == 2 && view instanceof AdapterView) {
			AdapterView<?> grid = (AdapterView<?>) view;
			int item = Integer.parseInt(part[1]);
			grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, grid.getItemIdAtPosition(item));
		} else {
			view.performClick();
		}
		GameHost.idle();
		// peek leaves the intent queued so startedIntent can take it; a new start means the level
		// is now on top.
		if (game == null && shadowOf(main).peekNextStartedActivity() != null) {
			gameIntent = GameHost.startedIntent(main);
			enter(gameIntent);
			// The clock is held so the level only moves when a step plays it.
			GameHost.holdClock(game.get());
			top = game.get();
		} else if (game != null && game.get().isFinishing()) {
			leave();
			top = main;
		} else if (game != null) {
			// Two 20 ms frames give the level time to react before the screenshot.
			GameHost.play(game.get(), 2, 20);
		}
		show(top, "start-click-" + name.replace('/', '_'));
	}

	/** Starts the Gameplay that Main asked for, as Android would (Main pauses, then stops); closes the hint. */
	private void enter(Intent intent) {
		System.out.println("Main started " + intent.getComponent().getShortClassName() + " with " + intent.getExtras());
		// Main pauses before Gameplay starts and stops after it, as Android orders an activity
		// going on top.
		controller.pause();
		game = GameHost.startGameplay(intent);
		controller.stop();
		View hint = game.get().findViewById(R.id.hintButton);
		// The hint button covers the level until it is clicked away.
		if (hint.isShown()) {
			hint.performClick();
		}
	}

	/** Gameplay has finished: its result goes back to Main, which comes to the front again. */
	private void leave() {
		Gameplay gameplay = game.get();
		System.out.println("Gameplay finished: " + gameplay.isFinishing() + ", result "
				+ shadowOf(gameplay).getResultCode() + " " + shadowOf(gameplay).getResultIntent());
		game.pause();
		// Main gets the result before it restarts, so it sees the outcome when it resumes.
		shadowOf(main).receiveResult(gameIntent, shadowOf(gameplay).getResultCode(), shadowOf(gameplay).getResultIntent());
		controller.restart().resume();
		// Gameplay stops and is destroyed only after Main is back in front, as Android does.
		game.stop().destroy();
		game = null;
		// The star map is redrawn by hand, since no GL thread runs.
		GameHost.frame(main, R.id.starMapPanel);
		GameHost.idle();
	}

	private Fragment leftPanel() {
		return main.getSupportFragmentManager().findFragmentById(R.id.leftPanel);
	}

	/**
	 * Draws the window as the screen would for 2.5 s of clock, so that its (real) animations run
	 * out, then prints its visible texts and writes its screenshot.
	 */
	private void show(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		// 11 draws with 10 idles of 250 ms between them make 2.5 s of clock.
		for (int i = 0; i <= 10; i++) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
			// Cleared before each draw so earlier frames do not show through transparent views.
			bitmap.eraseColor(0);
			// The drawing time is set from the clock, because view animations read it to decide
			// their frame.
			ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
					SystemClock.uptimeMillis());
			decor.draw(new Canvas(bitmap));
			if (i < 10) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			}
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ") ==");
		print(decor);
		if (activity.findViewById(R.id.splashScreen) != null) {
			System.out.println("  (the splash covers the star map, its tabs and panels until level 1 is won)");
		}
		folder.mkdirs();
		File file = new File(folder, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}

	private static void print(View view) {
		// isShown also checks the ancestors, so a hidden parent hides its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Views without an id print as "-".
			String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
			System.out.println("  " + id + ": " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
