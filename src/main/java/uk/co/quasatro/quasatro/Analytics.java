/*
 * Wraps the GameAnalytics library in static methods that log sessions, level progress, AI ratios,
 * purchases and frame rates. Every method except logBadgePurchase first checks the enabled flag.
 * Level timing uses two static fields that the calls share. startLevel records the level name and
 * start time, and the checkpoint and complete calls report milliseconds measured from them, so
 * startLevel must run first in each level.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;

import com.gameanalytics.android.GameAnalytics;

public final class Analytics {
    private static boolean enabled = true;
    private static long levelStartTime;
    private static String levelName;

    public static void initialise(final Context context, final String gameKey, final String secretKey) {
        if (enabled) {
            GameAnalytics.initialise(context, gameKey, secretKey);
            // A session times out after 60000 ms, one minute, without activity.
            GameAnalytics.setSessionTimeOut(60000);
            GameAnalytics.logUnhandledExceptions();
        }
    }

    public static void startSession(final Context context) {
        if (enabled) {
            GameAnalytics.startSession(context);
        }
    }

    public static void stopSession() {
        if (enabled) {
            GameAnalytics.stopSession();
        }
    }

    public static void startLevel(final String levelName) {
        if (enabled) {
            Analytics.levelName = levelName;
            levelStartTime = System.currentTimeMillis();
            GameAnalytics.newDesignEvent("level:" + Analytics.levelName + ":start", 0.0F);
        }
    }

    public static void logLevelCheckpoint() {
        if (enabled) {
            final long checkpointTime = System.currentTimeMillis();
            // The value is the time since the previous checkpoint because levelStartTime moves
            // forward here. With a start at 1000 and checkpoints at 4000 and 9000, the logged
            // values are 3000 and then 5000.
            GameAnalytics.newDesignEvent("level:" + levelName + ":checkpoint", checkpointTime - levelStartTime);
            levelStartTime = checkpointTime;
        }
    }

    public static void completeLevel() {
        if (enabled) {
            // After a checkpoint this reports only the last stretch, measured from that
            // checkpoint.
            GameAnalytics.newDesignEvent("level:" + levelName + ":complete", System.currentTimeMillis() - levelStartTime);
        }
    }

    public static void logResourceRatio(final AiController controller, final int ownCount, final int totalCount) {
        if (enabled) {
            // A zero total is skipped so there is no division by zero. The ratio becomes a
            // truncated percentage: 3 of 8 gives 37.5, which is logged as 37.
            if (totalCount != 0) {
                GameAnalytics.newDesignEvent("ai:" + controller + ":resource ratio", (int) (ownCount / (float) totalCount * 100));
            }
        }
    }

    public static void logSpentRatio(final AiController controller, final int ownCount, final int totalCount) {
        if (enabled) {
            if (totalCount != 0) {
                GameAnalytics.newDesignEvent("ai:" + controller + ":spent ratio", (int) (ownCount / (float) totalCount * 100));
            }
        }
    }

    public static void logDestroyedRatio(final AiController controller, final int destroyedCount, final int totalCount) {
        if (enabled) {
            if (totalCount != 0) {
                GameAnalytics.newDesignEvent("ai:" + controller + ":destroyed ratio", (int) (destroyedCount / (float) totalCount * 100));
            }
        }
    }

    public static void logBadgePurchase(final Context context, final String itemName, final String currency, final int price) {
        // Starts a session before the business event and does not check the enabled flag.
        GameAnalytics.startSession(context);
        GameAnalytics.newBusinessEvent("badge purchased:" + itemName, currency, price);
    }

    public static void logFPS() {
        if (enabled) {
            GameAnalytics.logFPS();
        }
    }

    public static void stopLoggingFPS() {
        if (enabled) {
            GameAnalytics.stopLoggingFPS();
        }
    }
}
