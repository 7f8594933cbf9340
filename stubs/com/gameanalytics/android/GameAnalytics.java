/*
 * Stand-in for the GameAnalytics SDK (an analytics service), written from the calls in the game's
 * Analytics class. Nothing is sent anywhere: sessions and events are written to the Android log
 * under the tag "GameAnalytics".
 */
package com.gameanalytics.android;

import android.content.Context;
import android.util.Log;

public final class GameAnalytics {
	private static final String TAG = "GameAnalytics";

	private static String gameKey;
	private static int sessionTimeOut;
	private static int sessionNumber = 0;
	private static boolean sessionActive = false;
	private static long sessionStoppedAt;
	private static boolean loggingFps = false;

	private GameAnalytics() {
	}

	public static void initialise(Context context, String gameKey, String secretKey) {
		GameAnalytics.gameKey = gameKey;
		Log.d(TAG, "Initialised for game " + gameKey);
	}

	/** A session stopped less than this many milliseconds ago goes on when started again. */
	public static void setSessionTimeOut(int milliseconds) {
		sessionTimeOut = milliseconds;
	}

	/** Logs every uncaught exception before the previous handler deals with it. */
	public static void logUnhandledExceptions() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				Log.e(TAG, "Unhandled exception in " + thread.getName(), error);
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			}
		});
	}

	public static void startSession(Context context) {
		if (sessionActive) {
			return;
		}
		sessionActive = true;
		if (sessionNumber == 0 || System.currentTimeMillis() - sessionStoppedAt > sessionTimeOut) {
			sessionNumber++;
			Log.d(TAG, "Session " + sessionNumber + " started");
		} else {
			Log.d(TAG, "Session " + sessionNumber + " resumed");
		}
	}

	public static void stopSession() {
		if (sessionActive) {
			sessionActive = false;
			sessionStoppedAt = System.currentTimeMillis();
			Log.d(TAG, "Session " + sessionNumber + " stopped");
		}
	}

	public static void newDesignEvent(String eventId, float value) {
		Log.d(TAG, "Design event " + eventId + " = " + value);
	}

	public static void newBusinessEvent(String eventId, String currency, int amount) {
		Log.d(TAG, "Business event " + eventId + ": " + amount + " " + currency);
	}

	public static void logFPS() {
		if (!loggingFps) {
			loggingFps = true;
			Log.d(TAG, "FPS logging started");
		}
	}

	public static void stopLoggingFPS() {
		if (loggingFps) {
			loggingFps = false;
			Log.d(TAG, "FPS logging stopped");
		}
	}
}
