/*
 * Runs MigrationUtils.migrate on storage prepared by each test: old-format preferences, a stored
 * playlist string, and a catalogue update over user edits. Each test writes the starting state,
 * calls migrate once and checks sounds, playlist rows and preference keys. The stored data version
 * and last-run app version decide what the run has to migrate.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.dao.SoundDao;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.utils.MigrationUtils;
import cat.playful.sounds.utils.SharedPreferencesUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MigrationTest extends AppTestBase {

    private static PlaylistElementDao playlist() {
        return DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao();
    }

    /**
     * Builds space-separated id:sortOrder pairs in sort order and trims the trailing space. For
     * example, rows cat 0 and dog 1 give "cat:0 dog:1"; an empty table gives an empty string.
     */
    private static String playlistOrder() {
        StringBuilder order = new StringBuilder();
        for (PlaylistElement element : playlist().queryBuilder().orderAsc(PlaylistElementDao.Properties.SortOrder).list()) {
            order.append(element.getSoundId()).append(':').append(element.getSortOrder()).append(' ');
        }
        return order.toString().trim();
    }

    @Test
    public void versionOnePreferencesBecomeFavoritesAndTheLastTab() {
        // The old data lives in a separate preferences file: favorites is a semicolon-separated id
        // list, and inFavorites marks the favorites tab as the last one open.
        RuntimeEnvironment.getApplication().getSharedPreferences("cat.ereza.soundsskeleton", Context.MODE_PRIVATE).edit()
                .putBoolean("hasRunOnce", true).putString("favorites", "cat;dog").putBoolean("inFavorites", true).commit();
        // The test starts at data version 2 with the last-run app version removed. After migrate
        // the version reads 6 and the old favorites key is gone.
        SharedPreferencesUtils.setInt(SharedPreferencesUtils.PREFERENCE_DATA_VERSION, 2);
        SharedPreferencesUtils.remove(SharedPreferencesUtils.PREFERENCE_LAST_RUN_APP_VERSION);

        MigrationUtils.migrate();

        assertTrue(sound("cat").getFavorite());
        assertTrue(sound("dog").getFavorite());
        assertFalse(sound("bell").getFavorite());
        assertEquals("https://video.example/cat", sound("cat").getVideoUrl());
        assertEquals(SharedPreferencesUtils.TAB_FAVORITES, SharedPreferencesUtils.getString(SharedPreferencesUtils.LAST_MAIN_TAB, null));
        assertEquals(6, SharedPreferencesUtils.getInt(SharedPreferencesUtils.PREFERENCE_DATA_VERSION, 0));
        assertNull(SharedPreferencesUtils.getString("favorites", null));
    }

    @Test
    public void theStoredCurrentPlaylistBecomesPlaylistRows() {
        // Starting at version 5, the favorites and current_playlist strings are read from the
        // app's own preferences.
        SharedPreferencesUtils.setInt(SharedPreferencesUtils.PREFERENCE_DATA_VERSION, 5);
        SharedPreferencesUtils.setString("favorites", "hola");
        SharedPreferencesUtils.setString("current_playlist", "bell;cat;bell");

        MigrationUtils.migrate();

        assertTrue(sound("hola").getFavorite());
        // Duplicates are kept: "bell;cat;bell" becomes three rows whose sort orders 0, 1 and 2
        // follow their position in the string.
        assertEquals("bell:0 cat:1 bell:2", playlistOrder());
        assertNull(SharedPreferencesUtils.getString("current_playlist", null));
    }

    @Test
    public void aCatalogueUpdateKeepsUserDataAndDropsSoundsNoLongerBundled() {
        SoundDao sounds = DatabaseHelper.getHelper().getDaoSession().getSoundDao();
        Sound cat = sound("cat");
        cat.setFavorite(true);
        cat.setNumberOfPlays(7);
        cat.setVideoUrl("https://video.example/old");
        sounds.update(cat);
        // The sound gone is not in the bundled catalogue, so the update has to drop it along with
        // its playlist row.
        sounds.insert(new Sound("gone", null, true, 3));
        playlist().insert(new PlaylistElement(null, "cat", 0));
        playlist().insert(new PlaylistElement(null, "gone", 1));
        playlist().insert(new PlaylistElement(null, "dog", 2));
        // A last-run app version of 1 sets off the catalogue update here; afterwards the stored
        // value reads 2.
        SharedPreferencesUtils.setInt(SharedPreferencesUtils.PREFERENCE_LAST_RUN_APP_VERSION, 1);

        MigrationUtils.migrate();

        List<Sound> cats = sounds.queryRaw("WHERE id = ?", "cat");
        // Favorite and play count survive the update, while the video URL takes the bundled value
        // instead of the one edited above.
        assertTrue(cats.get(0).getFavorite());
        assertEquals(7, cats.get(0).getNumberOfPlays());
        assertEquals("https://video.example/cat", cats.get(0).getVideoUrl());
        assertEquals(0, sounds.queryBuilder().where(SoundDao.Properties.Id.eq("gone")).count());
        // With gone's row removed, cat and dog are renumbered 0 and 1, leaving no gap.
        assertEquals("cat:0 dog:1", playlistOrder());
        assertEquals(2, SharedPreferencesUtils.getInt(SharedPreferencesUtils.PREFERENCE_LAST_RUN_APP_VERSION, 0));
    }
}
