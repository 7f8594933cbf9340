package uk.co.quasatro.quasatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the parts of Android that Robolectric leaves out, for the tests and the start: the
 * store's install of the expansion file, the media the music player opens, the GL host that
 * drives the panels' renderers and the switches between Main and Gameplay. (RealSleep, set in
 * robolectric.properties, makes the game threads keep real time.)
 */
final class GameHost {
	/** The GL calls made since the last clear, by method name. */
	static final List<String> glCalls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Keyed by identity, so each renderer object gets its surface created once, however its equals
	 * behaves.
	 */
	private static final Set<GLSurfaceView.Renderer> surfaces =
			Collections.newSetFromMap(new IdentityHashMap<GLSurfaceView.Renderer, Boolean>());

	private GameHost() {
	}

	/** Puts the expansion file where the store leaves it (sparse, of the expected size). */
	static void installExpansionFile(Context context) throws IOException {
		// setLength below makes a file of full length without writing its bytes; DownloadTest
		// shows that one byte less counts as missing.
		File folder = Helpers.getSaveFilePath(context);
		folder.mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(new File(folder, Helpers.getMainExpansionFileName(context)), "rw")) {
			file.setLength(64804024L);
		}
	}

	/** Lets MediaPlayer open the music: a track long enough for every start point Main seeks to. */
	static void provideMedia() {
		// MediaInfo(500000, 0) is a 500 s track with no preparation delay, so every seek Main
		// makes lands inside it.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(500000, 0));
	}

	/**
	 * Launches Main as a fresh install from the store would, on a device with an id. The game
	 * data, kept in statics that outlive a test, loads again against the test's fresh preferences.
	 */
	static ActivityController<Main> launchMain() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		installExpansionFile(context);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c01d4e5b678");
		provideMedia();
		// Clearing loaded forces GameData to read its files again against this test's preferences,
		// not the last test's.
		ReflectionHelpers.setStaticField(GameData.class, "loaded", false);
		GameData.setNewLogMessage(false);
		return Robolectric.buildActivity(Main.class).setup();
	}

	/** Launches Main and waits until the data is loaded and the star map has drawn its first frame. */
	static ActivityController<Main> startMain() throws IOException {
		ActivityController<Main> controller = launchMain();
		Main main = controller.get();
		// Both are needed: the data loads on a background task, and the main menu only exists
		// after that.
		idleUntil(() -> GameData.isLoaded() && main.getMainMenu() != null);
		// No GL thread runs here, so the star map's first frame has to be drawn by hand.
		frame(main, R.id.starMapPanel);
		idle();
		return controller;
	}

	/** A GL10 that records the names of the calls it gets and hands out texture names. */
	static GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					glCalls.add(method.getName());
					if (method.getName().equals("glGenTextures")) {
						int[] names = (int[]) args[1];
						// Fills args[0] names from offset args[2]; each call grows glCalls, so the
						// names are distinct and never 0.
						for (int i = 0; i < (int) args[0]; i++) {
							names[(int) args[2] + i] = glCalls.size() + i;
						}
					}
					return null;
				});
	}

	/**
	 * Draws one frame of the panel's renderer, as the GL thread would; the first frame of a
	 * renderer creates its surface at the panel's size.
	 */
	static void frame(android.app.Activity activity, int panelId) {
		Panel panel = (Panel) activity.findViewById(panelId);
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(panel, "mRenderer");
		GL10 gl = gl();
		if (surfaces.add(renderer)) {
			renderer.onSurfaceCreated(gl, null);
			// An unlaid-out panel measures 0, so the surface is at least 320×470.
			renderer.onSurfaceChanged(gl, Math.max(panel.getWidth(), 320), Math.max(panel.getHeight(), 470));
		}
		renderer.onDrawFrame(gl);
	}

	/** Runs what is queued on the main thread. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds (background tasks run meanwhile). */
	static void idleUntil(BooleanSupplier condition) {
		// Wall-clock limit of 60 s; the background threads need real time to finish.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			idle();
			try {
				// The short sleep gives the background threads time to run between idles.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of swallowing it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Starts the Gameplay activity that Main asked for, as Android would, and draws its first frame. */
	static ActivityController<Gameplay> startGameplay(Intent intent) {
		ActivityController<Gameplay> controller = Robolectric.buildActivity(Gameplay.class, intent).setup();
		frame(controller.get(), R.id.gameplayPanel);
		idle();
		return controller;
	}

	/**
	 * Stops the game threads where they wait, so that a test advances the level itself with
	 * play(), frame by frame.
	 */
	static void holdClock(Gameplay gameplay) {
		Thread loop = ReflectionHelpers.getField(gameplay, "loopThread");
		Thread ai = ReflectionHelpers.getField(gameplay, "aiThread");
		((GameLoopThread) loop).pause();
		((AiThread) ai).pause();
		// Waiting until both threads are parked keeps play() from racing them on the game state.
		idleUntil(() -> loop.getState() == Thread.State.WAITING && ai.getState() == Thread.State.WAITING);
		idle();
	}

	/** Advances the level by the given number of frames of dt ms, as the game threads would. */
	static void play(Gameplay gameplay, int frames, long dt) {
		for (int i = 0; i < frames; i++) {
			// One step in a fixed order: game, then AI, then drawing, then the main thread's
			// queue.
			gameplay.update(dt);
			gameplay.updateAi(dt);
			frame(gameplay, R.id.gameplayPanel);
			idle();
		}
	}

	/** Where a map point given in cells is on the level's panel, in pixels. */
	static float[] onPanel(Gameplay gameplay, double x, double y) {
		GameState state = ReflectionHelpers.getField(gameplay, "state");
		int cell = ReflectionHelpers.getField(state, "scaledCellSize");
		int left = ReflectionHelpers.getField(state, "viewLeft");
		int top = ReflectionHelpers.getField(state, "viewTop");
		// For example, with a 64 px cell and viewLeft 32, x = 2.5 cells is at 2.5*64-32 = 128 px.
		return new float[] { (float) (x * cell - left), (float) (y * cell - top) };
	}

	/**
	 * A player's finger on the level's window, in the panel's pixels: DOWN, a MOVE when it slides,
	 * UP; the game loop takes each in turn.
	 */
	static void finger(Gameplay gameplay, float fromX, float fromY, float toX, float toY) {
		int[] panel = new int[2];
		// Activity touch events are in window coordinates, so the panel's place in the window is
		// added.
		gameplay.findViewById(R.id.gameplayPanel).getLocationInWindow(panel);
		long down = SystemClock.uptimeMillis();
		gameplay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX + panel[0], fromY + panel[1], 0));
		// One 20 ms frame after each event makes the loop take DOWN, MOVE and UP separately.
		play(gameplay, 1, 20);
		// An unmoved finger sends no MOVE, so it reads as a tap.
		if (fromX != toX || fromY != toY) {
			gameplay.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, toX + panel[0], toY + panel[1], 0));
			play(gameplay, 1, 20);
		}
		gameplay.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, toX + panel[0], toY + panel[1], 0));
		play(gameplay, 1, 20);
	}

	/** A touch on the board at a map point given in cells. */
	static void touch(Gameplay gameplay, double x, double y) {
		float[] point = onPanel(gameplay, x, y);
		finger(gameplay, point[0], point[1], point[0], point[1]);
	}

	/** Drags the board so that a map point given in cells comes to the middle of the screen. */
	static void centre(Gameplay gameplay, double x, double y) {
		View panel = gameplay.findViewById(R.id.gameplayPanel);
		float[] point = onPanel(gameplay, x, y);
		// The drag moves the board by w/2 - px; for example, w 640 and px 500 drag from 320 to
		// 140, which brings the point to 320.
		finger(gameplay, panel.getWidth() / 2f, panel.getHeight() / 2f, panel.getWidth() - point[0], panel.getHeight() - point[1]);
	}

	/**
	 * Aims the selected turret on square (x, y) as a player does: its crosshair, 150 pixels out
	 * along the current aim, is dragged round to the given angle (0 is up, 90 right).
	 */
	static void aim(Gameplay gameplay, int x, int y, int angle) {
		GameState state = ReflectionHelpers.getField(gameplay, "state");
		float[] grab = crosshair(gameplay, state.getSquare(x, y));
		float[] middle = onPanel(gameplay, x + 0.5, y + 0.5);
		// The finger lets go 100 px out from the square's middle at the given angle. For example,
		// angle 90 gives (middle + 100, middle).
		finger(gameplay, grab[0], grab[1],
				middle[0] + (float) (100 * MathUtil.sinDegrees(angle)), middle[1] - (float) (100 * MathUtil.cosDegrees(angle)));
	}

	/** Where the crosshair of the turret on the square is: 150 pixels out along its aim. */
	static float[] crosshair(Gameplay gameplay, Square square) {
		// The square's frame is used as its aim in degrees.
		int frame = square.getFrame();
		float[] middle = onPanel(gameplay, square.getX() + 0.5, square.getY() + 0.5);
		return new float[] { middle[0] + (float) (150 * MathUtil.sinDegrees(frame)), middle[1] - (float) (150 * MathUtil.cosDegrees(frame)) };
	}

	/** The intent of the activity Main started last. */
	static Intent startedIntent(Main main) {
		// getNextStartedActivity removes the intent from the queue; a second call returns the next
		// one or null.
		return shadowOf(main).getNextStartedActivity();
	}
}
