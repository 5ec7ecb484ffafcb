/*
 * Static wrappers over the app's default SharedPreferences, plus the key names and values stored
 * there. Each setter and remove writes with apply() and then calls scheduleBackup, which flags the
 * data as changed to the platform BackupManager. Getters only read. Every call fetches the
 * preferences afresh from the application instance, so that instance must exist first.
 */
package cat.playful.sounds.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cat.playful.sounds.SoundsApplication;

public class SharedPreferencesUtils {
    public static final String PREFERENCE_SHOW_AS_LIST = "show_as_list";
    public static final String PREFERENCE_HIDE_IMAGES = "hide_images";
    public static final String PREFERENCE_MAX_VOLUME_ON_START = "max_volume_on_start";
    /**
     * Stores the preference data version. MigrationUtils reads the default 0 as a new installation
     * and runs its upgrade steps for any lower stored number.
     */
    public static final String PREFERENCE_DATA_VERSION = "last_preference_version";
    public static final String PREFERENCE_HAS_RUN_ONCE = "has_run_once";
    /**
     * Compared against the package versionCode. A lower value makes MigrationUtils resync sounds
     * from the bundled JSON.
     */
    public static final String PREFERENCE_LAST_RUN_APP_VERSION = "last_run_app_version";
    public static final String LAST_MAIN_TAB = "last_tab";
    public static final String IS_PREMIUM = "is_premium";
    /**
     * These two are values stored under LAST_MAIN_TAB, not keys.
     */
    public static final String TAB_FAVORITES = "favorites";
    public static final String TAB_ALL_SOUNDS = "all_sounds";

    private static Context getContext () {
        return SoundsApplication.getInstance();
    }

    public static String getString(String key, String defValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        return settings.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following get already sees the new value.
        editor.apply();
        scheduleBackup();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        return settings.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
        scheduleBackup();
    }

    public static void setInt(String key, int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
        scheduleBackup();
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type.
     */
    public static int getInt(String key, int defValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        return settings.getInt(key, defValue);
    }

    public static void remove(String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        settings.edit().remove(key).apply();
        scheduleBackup();
    }

    /**
     * dataChanged only marks the data as changed; the platform decides when the backup actually
     * runs.
     */
    public static void scheduleBackup() {
        BackupManager bm = new BackupManager(getContext());
        bm.dataChanged();
    }
}
