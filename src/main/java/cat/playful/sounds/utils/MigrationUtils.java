package cat.playful.sounds.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import cat.playful.sounds.R;
import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.dao.SoundDao;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class MigrationUtils {

    // Version of the data stored in preferences. Older data is migrated up to this version.
    private static final int LATEST_PREFERENCE_VERSION = 6;

    ////////////////////////////////////////////////////////////////////////////////////////
    ///// Legacy PREFERENCE constants
    ////////////////////////////////////////////////////////////////////////////////////////
    private static final String LEGACY_PREFERENCES_FAVS = "favorites";
    private static final String LEGACY_PREFERENCES_CURRENT_PLAYLIST = "current_playlist";
    private static final String LEGACY_PREFERENCES_STORED_PLAYLISTS = "stored_playlists";
    private static final String LEGACY_PREFERENCES_LANGUAGE = "language";
    private static final String LEGACY_PREFERENCES_SET_SOUND_TO_MAX = "set_sound_to_max";
    private static final String LEGACY_PREFERENCES_DONT_SHOW_COLOR_BUTTONS =
            "dont_show_color_buttons";
    private static final String LEGACY_FAVORITES_SEPARATOR = ";";

    ////////////////////////////////////////////////////////////////////////////////////////
    ///// Legacy V1 PREFERENCE constants
    ////////////////////////////////////////////////////////////////////////////////////////
    private static final String LEGACY_V1_PREFERENCES_HAS_RUN_ONCE = "hasRunOnce";
    private static final String LEGACY_V1_PREFERENCES_IN_FAVS = "inFavorites";
    private static final String LEGACY_V1_PREFERENCES_KEY = "cat.ereza.soundsskeleton";

    /**
     * Runs at most one pass of each kind per start: preference migrations keyed on the stored data
     * version, then the bundled sound catalogue keyed on the app versionCode. Both counters read 0
     * when absent.
     */
    public static void migrate() {
        Chrono chrono = new Chrono();

        ////////////////////////////////////////////////////////////////////////////////////////
        ///// Migrate the app data. This is different from migrating the database. Here we are
        ///// migrating variable data stored on SharedPreferencesUtils, for example, the favorites
        ///// and settings
        ////////////////////////////////////////////////////////////////////////////////////////
        int knownPreferenceVersion = SharedPreferencesUtils.getInt(SharedPreferencesUtils.PREFERENCE_DATA_VERSION, 0);
        // Zero means the key was never written. A fresh install skips every migration step and is
        // stamped with the latest version directly.
        if (knownPreferenceVersion == 0) {
            ///// This is a new installation
            SharedPreferencesUtils.setInt(SharedPreferencesUtils.PREFERENCE_DATA_VERSION,
                    LATEST_PREFERENCE_VERSION);
            /// Schedule a backup immediately so that this version gets stored
            SharedPreferencesUtils.scheduleBackup();
        } else if (knownPreferenceVersion < LATEST_PREFERENCE_VERSION) {
            ///// The stored data comes from an older version.
            try {
                ///// Apply then all the required migrations
                if (knownPreferenceVersion < 3) {
                    // Steps run in ascending order and each one assumes the previous ones already
                    // ran. Version 2 starts at the first step, so it runs all four.
                    migrateUpToV3();
                }
                if (knownPreferenceVersion < 4) {
                    migrateFromV3toV4();
                }
                if (knownPreferenceVersion < 5) {
                    migrateFromV4toV5();
                }
                if (knownPreferenceVersion < 6) {
                    // Reads the favorites and current playlist strings before removing them, so it
                    // must stay after the V3 to V4 step that creates those keys.
                    migrateFromV5toV6();
                }
            } catch (Exception e) {
                ///// Unknown exceptions. An error has occurred in a migration between
                ///// preference versions.
                Log.e("MigrationUtils", "Exception migrating! ", e);
                // Clears the whole default preferences file, so the version and last-run keys
                // written earlier are also lost. Only the data version is rewritten below this.
                restoreToDefaults();
                Toast.makeText(SoundsApplication.getInstance(), R.string.corrupted_data,
                        Toast.LENGTH_LONG).show();
            }
            /// Store the latest preferences version, only impacted by this class
            SharedPreferencesUtils.setInt(SharedPreferencesUtils.PREFERENCE_DATA_VERSION,
                    LATEST_PREFERENCE_VERSION);
            /// And schedule a backup right now
            SharedPreferencesUtils.scheduleBackup();
        }

        ////////////////////////////////////////////////////////////////////////////////////////
        ///// Migrate the sounds preloaded in the database. Here, if the database already exists,
        ///// we just update the video URLs for the user and remove any removed or added sounds
        ///// according to the bundled sounds.json file.
        ////////////////////////////////////////////////////////////////////////////////////////
        int currentAppVersion;
        try {
            ///// Get current app version so that we can compare it with last app version number and
            ///// decide if we should also migrate the data.
            currentAppVersion = SoundsApplication.getInstance().getPackageManager().
                    getPackageInfo(SoundsApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Will never happen due we will check for own package name
            throw new RuntimeException(e);
        }

        // A stored value of 0 (never written, or cleared) always counts as older than the
        // installed version, so the catalogue update runs.
        int lastAppVersion = SharedPreferencesUtils.getInt(SharedPreferencesUtils.PREFERENCE_LAST_RUN_APP_VERSION, 0);
        /// Get the preference that stores last version number and compare it with the current
        /// version.
        if (lastAppVersion < currentAppVersion) {
            /// The app has been updated or it has just been restored. Update the data with the
            /// bundled assets JSON. Also update the PREFERENCE_LAST_RUN_APP_VERSION so that we can
            /// compare the next time when the app executes.
            updateDataWithBundledJson();
            // Written only after the JSON update returns. A failed update throws first, so it is
            // retried on the next start.
            SharedPreferencesUtils.setInt(SharedPreferencesUtils.PREFERENCE_LAST_RUN_APP_VERSION, currentAppVersion);

            // No earlier run value was found, so every sound's play count is reset to 1.
            if (lastAppVersion == 0) {
                /// When there is no previous run version, reset the number of plays of every
                /// sound back to 1.
                DatabaseHelper.getHelper().getDaoSession().getDatabase().execSQL(
                        "UPDATE sound SET " + SoundDao.Properties.NumberOfPlays.columnName + "=1");
                // The raw SQL changes rows without touching cached entities, so the session cache
                // is cleared to stop stale play counts being served.
                DatabaseHelper.getHelper().getDaoSession().clear();
            }
        }

        chrono.print("MigrationUtils.migrate");
    }


    /**
     * Copies data only if the version 1 preferences file says the app had run. Otherwise nothing
     * is written.
     */
    private static void migrateUpToV3() {
        SharedPreferences legacySettings = SoundsApplication.getInstance().getSharedPreferences(
                LEGACY_V1_PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (legacySettings.getBoolean(LEGACY_V1_PREFERENCES_HAS_RUN_ONCE, false)) {
            // The app was using a previous version, so let's import data from it
            // Import favorite songs
            SharedPreferencesUtils.setString(LEGACY_PREFERENCES_FAVS,
                    legacySettings.getString(LEGACY_PREFERENCES_FAVS, ""));
            // Import whether the app has already run once
            SharedPreferencesUtils.setBoolean(SharedPreferencesUtils.PREFERENCE_HAS_RUN_ONCE, legacySettings.getBoolean(LEGACY_V1_PREFERENCES_HAS_RUN_ONCE, false));
            // Import last clicked tab
            SharedPreferencesUtils.setString(SharedPreferencesUtils.LAST_MAIN_TAB,
                    legacySettings.getBoolean(LEGACY_V1_PREFERENCES_IN_FAVS, false) ?
                            SharedPreferencesUtils.TAB_FAVORITES :
                            SharedPreferencesUtils.TAB_ALL_SOUNDS);
        }
    }

    /**
     * Creates both playlist keys as empty strings so later reads see "" rather than a missing key.
     */
    private static void migrateFromV3toV4() {
        // New playlist data in V4
        SharedPreferencesUtils.setString(LEGACY_PREFERENCES_CURRENT_PLAYLIST, "");
        SharedPreferencesUtils.setString(LEGACY_PREFERENCES_STORED_PLAYLISTS, "");
    }

    private static void migrateFromV4toV5() {
        // Nothing to migrate in this version
    }

    /**
     * Any SQLException thrown here reaches the catch in migrate(), which resets preferences to
     * defaults.
     */
    private static void migrateFromV5toV6() throws SQLException {
        // Moves favorites and the current playlist from preferences into the database.

        // Clear all the preferences of version 1, which are not used anymore
        SoundsApplication.getInstance().getSharedPreferences(LEGACY_V1_PREFERENCES_KEY,
                Context.MODE_PRIVATE).edit().clear().apply();

        // Migrate to V6 preferences the preference hide images (imported from dont show colors)
        SharedPreferencesUtils.setBoolean(SharedPreferencesUtils.PREFERENCE_HIDE_IMAGES,
                SharedPreferencesUtils.getBoolean(
                        LEGACY_PREFERENCES_DONT_SHOW_COLOR_BUTTONS, false));
        // Migrate to V6 preference the max volume when starting the app
        SharedPreferencesUtils.setBoolean(
                SharedPreferencesUtils.PREFERENCE_MAX_VOLUME_ON_START,
                SharedPreferencesUtils.getBoolean(LEGACY_PREFERENCES_SET_SOUND_TO_MAX, false));

        ////////////////////////////////////////////////////////////////////////////////////////
        ///// Favorites
        ///// Get sound favorites from preferences and move them to the favorite column in sound
        ///// table in DAO.
        ////////////////////////////////////////////////////////////////////////////////////////
        List<Sound> favoriteSounds = getLegacyFavoriteSoundsFromStoredString();
        // Favorite rows hold only id and flag, so insertOrReplace may overwrite an existing row
        // for the same id with those placeholder values.
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().insertOrReplaceInTx(favoriteSounds);

        ////////////////////////////////////////////////////////////////////////////////////////
        ///// Playlist
        ///// Get playlist elements from preferences and move them to the playlist element table.
        ///// Stored playlists other than the current one are not migrated.
        ////////////////////////////////////////////////////////////////////////////////////////
        List<PlaylistElement> playlistElements = getLegacyPlaylistElementsFromStoredString();
        for (PlaylistElement playlistElement : playlistElements) {
            // The id is passed as null so the database assigns it, and order comes from each id's
            // position in the stored string.
            DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().insertOrReplace(playlistElement);
        }

        ////////////////////////////////////////////////////////////////////////////////////////
        ///// Remove old values
        ////////////////////////////////////////////////////////////////////////////////////////
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_LANGUAGE);
        // The legacy keys are removed only after both inserts succeed. If one fails, the reset in
        // migrate() clears them anyway.
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_DONT_SHOW_COLOR_BUTTONS);
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_FAVS);
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_CURRENT_PLAYLIST);
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_STORED_PLAYLISTS);
    }

    private static List<PlaylistElement> getLegacyPlaylistElementsFromStoredString() {
        List<PlaylistElement> playlistElements = new ArrayList<>();

        String currentPlaylistString = SharedPreferencesUtils.getString(LEGACY_PREFERENCES_CURRENT_PLAYLIST, "");
        // An empty or null string yields an empty list. Splitting it would produce one empty id.
        if (currentPlaylistString != null && !currentPlaylistString.equals("")) {
            String[] playlistSoundsIdsArray = currentPlaylistString.split(LEGACY_FAVORITES_SEPARATOR);
            int order = 0;
            for (String playlistSoundId : playlistSoundsIdsArray) {
                // The order values run from 0 upward with no gaps. For the string "a;b" this gives
                // a at 0 and b at 1.
                playlistElements.add(new PlaylistElement(null, playlistSoundId, order));
                order++;
            }
        }

        return playlistElements;
    }

    private static List<Sound> getLegacyFavoriteSoundsFromStoredString() {
        List<Sound> sounds = new ArrayList<>();

        String originalFavsString = SharedPreferencesUtils.getString(LEGACY_PREFERENCES_FAVS, "");
        // Same empty guard as the playlist. "a;b" yields two favorite Sounds, "a" and "b".
        if (originalFavsString != null && !originalFavsString.equals("")) {
            List<String> favStrings = Arrays.asList(originalFavsString.split(LEGACY_FAVORITES_SEPARATOR));

            for (String favString : favStrings) {
                // Favorite flag true, with placeholder values for the other fields.
                sounds.add(new Sound(favString, "", true, 0L));
            }
        }

        return sounds;
    }

    private static void updateDataWithBundledJson() {
        try {
            // Get data from asset JSON file
            GsonBuilder gsonBuilder = new GsonBuilder();
            // The JSON keys are expected in snake_case. For example, video_url maps to videoUrl.
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            Gson gson = gsonBuilder.create();

            InputStream jsonStream = SoundsApplication.getInstance().getAssets().open("sounds.json");
            Reader reader = new InputStreamReader(jsonStream);

            Type soundsType = new TypeToken<List<Sound>>() {
            }.getType();

            List<Sound> sounds;
            try {
                sounds = gson.fromJson(reader, soundsType);
            } finally {
                reader.close();
            }

            Database db = DatabaseHelper.getHelper().getDaoSession().getSoundDao().getDatabase();

            // All inserts, updates and deletes below commit together or not at all.
            db.beginTransaction();

            try {
                // Update db with the JSON data.
                List<String> soundIds = new ArrayList<>();

                for (Sound sound : sounds) {
                    // A bundled sound that already exists keeps its stored row, favorites and play
                    // count included. Only the video URL is refreshed.
                    Sound existingSound = DatabaseHelper.getHelper().getDaoSession().getSoundDao().load(sound.getId());
                    if (existingSound == null) {
                        DatabaseHelper.getHelper().getDaoSession().getSoundDao().insert(sound);
                    } else {
                        /// If it already exists in the database, simply update the URL for the video
                        existingSound.setVideoUrl(sound.getVideoUrl());

                        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(existingSound);
                    }

                    // Collects every bundled id. Rows whose id is not in this list are deleted
                    // below.
                    soundIds.add(sound.getId());
                }

                // Delete from the database those IDs which no longer exist in the JSON file
                DatabaseHelper.getHelper().getDaoSession().getSoundDao().queryBuilder()
                        .where(SoundDao.Properties.Id.notIn(soundIds))
                        .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();

                // Also, clean up any possible remaining IDs in Playlist tables
                DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().queryBuilder()
                        .where(PlaylistElementDao.Properties.SoundId.notIn(soundIds))
                        .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();

                // Also make sure now the PlaylistElements have a correct order and no out of bounds
                // sortOrder remains in the database after the deletion above (for example, elements
                // 1, 2 and 3, where 1 doesn't exist anymore, and hence now 2 and 3 should have a
                // sort order of 1 and 2 respectively.)
                List<PlaylistElement> playlistElements =
                        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().queryBuilder()
                                .orderAsc(PlaylistElementDao.Properties.SortOrder)
                                .list();
                // Indexes start at 0 after sorting. Remaining orders 1 and 2 become 0 and 1.
                for (int i = 0; i < playlistElements.size(); i++) {
                    playlistElements.get(i).setSortOrder(i);
                }
                DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().updateInTx(playlistElements);

                db.setTransactionSuccessful();
            } finally {
                // Runs even on failure. Without setTransactionSuccessful the changes are rolled
                // back.
                db.endTransaction();
            }
        } catch (Exception e) {
            // Any failure, including a missing or malformed sounds.json, stops startup here.
            throw new RuntimeException(e);
        }
    }

    private static void restoreToDefaults () {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SoundsApplication.getInstance());
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }
}
