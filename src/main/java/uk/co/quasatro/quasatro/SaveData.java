/*
 * Stores game progress and settings as key/value pairs in the activity's SharedPreferences, with
 * each logical key replaced by a hex MD5 hash from saveKey. Every read first checks for a value
 * stored under the older deviceKey form, which also mixes in the device's ANDROID_ID, and copies
 * it to the save key before reading. initFromActivity must run first: until then every getter
 * returns its default, some list getters return null, and every put does nothing. Each write
 * commits on its own, so values are on disk when a setter returns.
 */
package uk.co.quasatro.quasatro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.SparseArray;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Storage for save data.
 */
public final class SaveData {
    /**
     * Set only by initFromActivity. While it is null, every getter returns its default and every
     * put is skipped.
     */
    private static SharedPreferences prefs;
    /**
     * The device's ANDROID_ID, mixed into deviceKey so those keys differ per device; saveKey
     * leaves it out.
     */
    private static String androidId;

    /**
     * Initialises the preferences and the device id from an activity.
     */
    public static void initFromActivity(final Activity activity) {
        // getPreferences names its file after the activity class, so stored values are only found
        // when the same activity class initialises this again.
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads a boolean under its save key. If only the older device-bound key holds a value, that
     * value is first copied to the save key, so later reads hit the save key directly; the
     * device-bound entry is left in place.
     */
    private static boolean getBoolean(final String key, final boolean defaultValue) {
        boolean value = defaultValue;

        if (prefs != null) {
            // Migrate data from the device-bound key to the plain save key
            if (!prefs.contains(saveKey(key)) && prefs.contains(deviceKey(key))) {
                // putBoolean writes under saveKey(key), so the contains check fails from now on
                // and this migration runs at most once per key.
                putBoolean(key, prefs.getBoolean(deviceKey(key), defaultValue));
            }

            value = prefs.getBoolean(saveKey(key), defaultValue);
        }

        return value;
    }

    /**
     * Same migrate-then-read steps as getBoolean, for ints; callers throughout treat 0 as "nothing
     * stored".
     */
    private static int getInt(final String key, final int defaultValue) {
        int value = defaultValue;

        if (prefs != null) {
            // Migrate data from the device-bound key to the plain save key
            if (!prefs.contains(saveKey(key)) && prefs.contains(deviceKey(key))) {
                putInt(key, prefs.getInt(deviceKey(key), defaultValue));
            }

            value = prefs.getInt(saveKey(key), defaultValue);
        }

        return value;
    }

    /**
     * Each put opens its own editor and commits synchronously, so a setter that writes two keys,
     * such as setStarmapPosition, makes two separate commits.
     */
    private static void putBoolean(final String key, final boolean value) {
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(saveKey(key), value);
            editor.commit();
        }
    }

    private static void putInt(final String key, final int value) {
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(saveKey(key), value);
            editor.commit();
        }
    }

    private static void putFloat(final String key, final float value) {
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(saveKey(key), value);
            editor.commit();
        }
    }

    /**
     * Hex MD5 of key + androidId + a fixed suffix, giving a 32-digit lowercase key. On any
     * exception the unhashed key is returned, so reads and writes for that key still match each
     * other.
     */
    private static String deviceKey(final String key) {
        String result = key;

        try {
            final String toHash = new StringBuilder(String.valueOf(key)).append(androidId).append("aksjdSKJF83jFj39CJ\u00a39").toString();
            final MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(toHash.getBytes("ISO-8859-1"), 0, toHash.length());
            final byte[] md5Bytes = m.digest();
            final BigInteger bi = new BigInteger(1, md5Bytes);

            // Adding 2^128 keeps leading zeros. A digest whose top byte is 0x0f prints as only 31
            // digits, but with the extra bit it prints as "1" plus 32 digits, and substring(1)
            // drops the "1".
            result = bi.add(BigInteger.ONE.shiftLeft(md5Bytes.length * 8)).toString(16).substring(1);
        } catch (final Exception e) {
            GameLog.severe("Settings", "Exception when hashing save data.");
        }

        return result;
    }

    /**
     * Same hashing as deviceKey without androidId, so a given name maps to the same key on every
     * device. Every put writes in this form.
     */
    private static String saveKey(final String key) {
        String result = key;

        try {
            final String toHash = new StringBuilder(String.valueOf(key)).append("aksjdSKJF83jFj39CJ\u00a39").toString();
            final MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(toHash.getBytes("ISO-8859-1"), 0, toHash.length());
            final byte[] md5Bytes = m.digest();
            final BigInteger bi = new BigInteger(1, md5Bytes);

            result = bi.add(BigInteger.ONE.shiftLeft(md5Bytes.length * 8)).toString(16).substring(1);
        } catch (final Exception e) {
            GameLog.severe("Settings", "Exception when hashing save data.");
        }

        return result;
    }

    public static boolean isGridEnabled() {
        return getBoolean("grid", true);
    }

    public static void toggleGrid() {
        putBoolean("grid", !isGridEnabled());
    }

    /**
     * Reading through getBoolean migrates any device-bound value. Writing the result back stores
     * it under the save key even when only the default true was found.
     */
    public static void migrateGridSetting() {
        putBoolean("grid", getBoolean("grid", true));
    }

    public static boolean isLevelComplete(final int world, final int mission) {
        return getBoolean("level_complete_" + world + "_mission_" + mission, false);
    }

    public static boolean isHardcoreLevelComplete(final int world, final int mission) {
        // Unlike the normal key there is no underscore after "hardcore": world 2, mission 1 gives
        // "level_complete_hardcore2_mission_1", versus "level_complete_2_mission_1".
        return getBoolean("level_complete_hardcore" + world + "_mission_" + mission, false);
    }

    public static void markLevelComplete(final int world, final int mission) {
        putBoolean("level_complete_" + world + "_mission_" + mission, true);
    }

    public static void markHardcoreLevelComplete(final int world, final int mission) {
        putBoolean("level_complete_hardcore" + world + "_mission_" + mission, true);
    }

    public static boolean isModuleUnlocked(final Unlockable module) {
        final int moduleNumber = module.getNumber();
        // When TileUtils.muted is true, this reports every module as unlocked without reading
        // storage; the same holds for specialists, launcher and laser below.
        return TileUtils.muted ? true : getBoolean("module_unlocked" + moduleNumber, false);
    }

    public static boolean isSpecialistUnlocked(final Specialist specialist) {
        return TileUtils.muted ? true : getBoolean("specialist_unlocked" + specialist.getNumber(), false);
    }

    public static void unlockModule(final Unlockable module) {
        putBoolean("module_unlocked" + module.getNumber(), true);
    }

    public static void unlockSpecialist(final Specialist specialist) {
        putBoolean("specialist_unlocked" + specialist.getNumber(), true);
    }

    public static void setChosenModule(final int slot, final Unlockable module, final Turret turret) {
        // A null module is stored as 0, the value getChosenModule and findFreeModuleSlot read as
        // an empty slot, so a module numbered 0 would read back as empty.
        final int moduleId = module != null ? module.getNumber() : 0;
        putInt("choose_module" + turret.getName() + slot, moduleId);
    }

    public static void setChosenSpecialist(final int slot, final Specialist specialist) {
        final int specialistId = specialist != null ? specialist.getNumber() : 0;
        putInt("choose_specialist_" + slot, specialistId);
    }

    public static Unlockable getChosenModule(final Turret turret, final int slot) {
        Unlockable module = null;

        // For example, turret "cannon" and slot 1 give the key "choose_modulecannon1". Zero yields
        // null, and an id missing from GameData.getModules() also gives null, because
        // SparseArray.get returns null on a miss.
        final int moduleId = getInt("choose_module" + turret.getName() + slot, 0);
        if (moduleId != 0) {
            module = GameData.getModules().get(moduleId);
        }

        return module;
    }

    public static Specialist getChosenSpecialist(final int slot) {
        Specialist specialist = null;

        final int specialistId = getInt("choose_specialist_" + slot, 0);
        if (specialistId != 0) {
            specialist = GameData.getSpecialists().get(specialistId);
        }

        return specialist;
    }

    public static int getModuleSlot(final Unlockable module) {
        int result = -1;

        for (int i = 0; i < 3; i++) {
            // Only slots 0 to 2 are scanned, under the module's category name. The first slot
            // holding this module's number is returned, or -1 if none does.
            if (getInt("choose_module" + module.getCategory().getName() + i, 0) == module.getNumber()) {
                result = i;
                break;
            }
        }

        return result;
    }

    public static int getSpecialistSlot(final Specialist specialist) {
        int result = -1;

        for (int i = 0; i < 3; i++) {
            if (getInt("choose_specialist_" + i, 0) == specialist.getNumber()) {
                result = i;
                break;
            }
        }

        return result;
    }

    public static int findFreeModuleSlot(final Turret turret) {
        int result = -1;

        // The slot limit comes from the current tribe level's stats. The first empty slot below
        // that limit is returned; -1 means every allowed slot is filled.
        for (int i = 0; i < GameData.getTribeStat(GameData.getTribeLevel()).getUpgradesPerWeapon(); i++) {
            if (getInt("choose_module" + turret.getName() + i, 0) == 0) {
                result = i;
                break;
            }
        }

        return result;
    }

    public static int findFreeSpecialistSlot() {
        int result = -1;

        // Same search as findFreeModuleSlot, bounded by the tribe level's specialist count.
        for (int i = 0; i < GameData.getTribeStat(GameData.getTribeLevel()).getSpecialistsIntoBattle(); i++) {
            if (getInt("choose_specialist_" + i, 0) == 0) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Fixed layout of nine ids: indexes 0–2 are cannon slots, 3–5 launcher and 6–8 laser, so
     * result[4] is launcher slot 1. Empty slots hold 0.
     */
    public static int[] getModuleChoices() {
        final int[] result = new int[9];

        for (int i = 0; i < 3; i++) {
            result[i] = getInt("choose_module" + "cannon" + i, 0);
        }

        for (int i = 3; i < 6; i++) {
            result[i] = getInt("choose_module" + "launcher" + (i - 3), 0);
        }

        for (int i = 6; i < 9; i++) {
            result[i] = getInt("choose_module" + "laser" + (i - 6), 0);
        }

        return result;
    }

    public static int[] getSpecialistChoices() {
        final int[] result = new int[3];

        for (int i = 0; i < 3; i++) {
            result[i] = getInt("choose_specialist_" + i, 0);
        }

        return result;
    }

    /**
     * Null before initFromActivity. Otherwise a three-entry array in which "cannon" is always set,
     * while a locked launcher or laser leaves its entry null, so callers must skip nulls.
     */
    public static String[] getAvailableModuleTypes() {
        String[] result = null;
        if (prefs != null) {
            result = new String[3];
            result[0] = "cannon";
            if (isLauncherUnlocked())
                result[1] = "launcher";
            if (isLaserUnlocked())
                result[2] = "laser";
        }

        return result;
    }

    public static boolean isLauncherUnlocked() {
        return TileUtils.muted ? true : getBoolean("launcher_unlocked", false);
    }

    public static void unlockLauncher() {
        putBoolean("launcher_unlocked", true);
    }

    public static boolean isLaserUnlocked() {
        return TileUtils.muted ? true : getBoolean("laser_unlocked", false);
    }

    public static void unlockLaser() {
        putBoolean("laser_unlocked", true);
    }

    public static boolean hasUnlockedSpecialist() {
        boolean result = false;

        // Stops at the first unlocked specialist. With TileUtils.muted set, the result is true
        // whenever GameData holds at least one specialist.
        final SparseArray<Specialist> specialists = GameData.getSpecialists();
        for (int i = 0; i < specialists.size(); i++) {
            if (isSpecialistUnlocked(specialists.valueAt(i))) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Appends to a numbered list: the current log_counter is the index for the new node id, then
     * the counter goes up by one. With counter 3, the id goes to "log_message_3" and the counter
     * becomes 4. No duplicate check is made here; isNewLogMessage does that.
     */
    public static void addLogMessage(final TechNode message) {
        if (prefs != null) {
            final int counter = getInt("log_counter", 0);
            putInt("log_message_" + counter, message.getNodeId());
            putInt("log_counter", counter + 1);

            GameData.setNewLogMessage(true);
        }
    }

    /**
     * Null before initFromActivity, an empty array when nothing is logged, and otherwise node ids
     * in the order they were added.
     */
    public static int[] getLogMessages() {
        int result[] = null;

        if (prefs != null) {
            final int counter = getInt("log_counter", 0);

            result = new int[counter];
            for (int i = 0; i < counter; i++) {
                result[i] = getInt("log_message_" + i, 0);
            }
        }

        return result;
    }

    public static boolean isLogMessageRead(final int messageId) {
        return getBoolean("log_message_read_" + messageId, false);
    }

    public static void markLogMessageRead(final int messageId) {
        putBoolean("log_message_read_" + messageId, true);
    }

    public static boolean hasUnreadLogMessages() {
        boolean result = false;

        final int counter = getInt("log_counter", 0);

        for (int i = 0; i < counter; i++) {
            if (!isLogMessageRead(i)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Linear search over every logged id. It returns true when the node's id is absent, including
     * when the log is empty.
     */
    public static boolean isNewLogMessage(final TechNode message) {
        boolean result = true;

        final int counter = getInt("log_counter", 0);

        for (int i = 0; i < counter; i++) {
            if (getInt("log_message_" + i, 0) == message.getNodeId()) {
                result = false;
                break;
            }
        }

        return result;
    }

    public static int getStarmapX() {
        return getInt("starmap_x", 0);
    }

    public static int getStarmapY() {
        return getInt("starmap_y", 0);
    }

    public static void setStarmapPosition(final int x, final int y) {
        putInt("starmap_x", x);
        putInt("starmap_y", y);
    }

    public static boolean isLevelFourComplete() {
        return isLevelComplete(4, 0);
    }

    public static boolean isSystemDiscovered(final int systemId) {
        return getBoolean("system_discovered_" + systemId, false);
    }

    public static void markSystemDiscovered(final TechNode system) {
        putBoolean("system_discovered_" + system.getNodeId(), true);
    }

    public static boolean isLevelThreeComplete() {
        return isLevelComplete(3, 0);
    }

    public static void setGameSpeed(final int speed) {
        putInt("game_speed", speed);
    }

    public static int getGameSpeed() {
        // Clamped to 0–2 with default 1, so a stored 5 reads back as 2 and a stored -1 as 0.
        return Math.max(0, Math.min(2, getInt("game_speed", 1)));
    }

    public static float getGameSpeedScale() {
        return TileUtils.getGameSpeedScale(getGameSpeed());
    }

    public static void setSfxVolume(final int volume) {
        putInt("sfx_volume", volume);
    }

    public static int getSfxVolume() {
        // Clamped to 0–10 with default 5 before TileUtils turns it into a scale; getMusicVolume
        // below does the same.
        return Math.max(0, Math.min(10, getInt("sfx_volume", 5)));
    }

    public static float getSfxScale() {
        return TileUtils.getSfxVolumeScale(getSfxVolume());
    }

    public static void setMusicVolume(final int volume) {
        putInt("music_volume", volume);
    }

    public static int getMusicVolume() {
        return Math.max(0, Math.min(10, getInt("music_volume", 5)));
    }

    public static float getMusicScale() {
        return TileUtils.getMusicVolumeScale(getMusicVolume());
    }

    public static boolean isVibrationEnabled() {
        return getBoolean("vibration_enabled", true);
    }

    public static void setVibrationEnabled(final boolean enabled) {
        putBoolean("vibration_enabled", enabled);
    }

    public static boolean isBadgeEnabled(final String name) {
        return getBoolean("badge_enabled_" + name, false);
    }

    public static void setBadgeEnabled(final String name, final boolean enabled) {
        putBoolean("badge_enabled_" + name, enabled);
    }

    public static boolean isBadgePurchased(final String name) {
        return getBoolean("badge_purchased_" + name, false);
    }

    public static void setBadgePurchased(final String name, final boolean purchased) {
        putBoolean("badge_purchased_" + name, purchased);
    }

    public static void setSelectedSystem(final int systemNodeIdentifier) {
        putInt("selected_system", systemNodeIdentifier);
    }

    public static void setZoom(final float zoom) {
        putFloat("zoom", zoom);
    }

    public static float getZoom() {
        // Same migrate-then-read steps as getBoolean, written out for floats. It returns 0 when
        // nothing is stored or prefs is null.
        float result = 0;

        if (prefs != null) {
            // Migrate data from the device-bound key to the plain save key
            if (!prefs.contains(saveKey("zoom")) && prefs.contains(deviceKey("zoom"))) {
                putFloat("zoom", prefs.getFloat(deviceKey("zoom"), 0));
            }

            result = prefs.getFloat(saveKey("zoom"), 0);
        }

        return result;
    }

}
