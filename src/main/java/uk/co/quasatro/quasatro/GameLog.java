/*
 * Static wrapper over android.util.Log that gates each level behind its own flag. While
 * useFixedTag is set, it logs under the single TAG instead of the caller's tag. With the flags as
 * set, only error and severe produce output, both at error level under the fixed tag; debug, info
 * and warn calls are dropped.
 */
package uk.co.quasatro.quasatro;

import android.util.Log;

public final class GameLog {
	
	public static void debug(String theTag, String theMsg) {
		if (debugEnabled) {
			if (useFixedTag)
				Log.d(TAG, theMsg);
			else
				Log.d(theTag, theMsg);
		}
	}

	public static void info(String theTag, String theMsg) {
		if (infoEnabled) {
			if (useFixedTag)
				Log.i(TAG, theMsg);
			else
				Log.i(theTag, theMsg);
		}
	}

	public static void warn(String theTag, String theMsg) {
		if (warnEnabled) {
			if (useFixedTag)
				Log.w(TAG, theMsg);
			else
				Log.w(theTag, theMsg);
		}
	}

	public static void error(String theTag, String theMsg) {
		if (errorEnabled) {
			if (useFixedTag)
				Log.e(TAG, theMsg);
			else
				Log.e(theTag, theMsg);
		}
	}
	
	/**
	 * Shares errorEnabled and Log.e with error, so the two give the same output.
	 */
	public static void severe(String theTag, String theMsg) {
		if (errorEnabled) {
			if (useFixedTag)
				Log.e(TAG, theMsg);
			else
				Log.e(theTag, theMsg);
		}
	}
	
	// **********************************************************************
	// ATTRIBUTES
	// **********************************************************************
	
	private static boolean debugEnabled = false;
	private static boolean infoEnabled = false;
	private static boolean warnEnabled = false;
	private static boolean errorEnabled = true;
	private static boolean useFixedTag = true;
	private static String TAG = "Quasatro";
}
