/*
 * Tests the playlist screen: showing stored rows, playing one row or all of them in sequence,
 * erasing and dragging rows, sharing the playlist as one tagged MP3, and clearing it. Each test
 * calls open with sound ids. That starts the main activity, stores one row per id with the id's
 * position as its sort order, then opens the playlist from the menu. Helpers read back the stored
 * order, the sound named by the sticky snackbar event, and raw resources as byte-for-byte strings.
 */
package cat.playful.sounds;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.events.EventShowHideSnackbar;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.adapters.PlaylistAdapter;
import cat.playful.sounds.ui.components.draggablerecyclerview.SimpleItemTouchHelperCallback;
import cat.playful.sounds.ui.fragments.PlaylistFragment;

import com.mpatric.mp3agic.Mp3File;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class PlaylistTest extends AppTestBase {

    private MainActivity activity;
    private RecyclerView list;

    /**
     * Rows are inserted after the main activity is set up but before the playlist menu item is
     * chosen, so the playlist screen loads them. The returned fragment is whatever now sits in
     * main_container.
     */
    private PlaylistFragment open(String... ids) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < ids.length; i++) {
            dao().insert(new PlaylistElement(null, ids[i], i));
        }
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist));
        idle();
        list = activity.findViewById(R.id.playlist_recycler_view);
        return (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static PlaylistElementDao dao() {
        return DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao();
    }

    private void menu(int id) {
        // Feature id 0 is the options panel. Going through onMenuItemSelected, rather than
        // onOptionsItemSelected, lets fragments' option handlers receive the item as well.
        activity.onMenuItemSelected(0, new RoboMenuItem(id));
        idle();
    }

    private String[] stored() {
        // detachAll clears greenDAO's identity cache, so the query returns rows as stored rather
        // than entities changed in memory.
        dao().detachAll();
        List<PlaylistElement> rows = dao().queryBuilder().orderAsc(PlaylistElementDao.Properties.SortOrder).list();
        String[] ids = new String[rows.size()];
        for (int i = 0; i < ids.length; i++) {
            // Also asserts that the sort orders run 0, 1, 2 and so on, with no gap or repeat.
            assertEquals(i, rows.get(i).getSortOrder());
            ids[i] = rows.get(i).getSoundId();
        }
        return ids;
    }

    private static String playing() {
        // Reads the player state from the sticky EventShowHideSnackbar: the sound id for a show
        // event, null for a hide. Such an event must already have been posted.
        EventShowHideSnackbar event = EventBus.getDefault().getStickyEvent(EventShowHideSnackbar.class);
        return event.isShow() ? event.getSound().getId() : null;
    }

    @Test
    public void playlistShowsItsRowsPlaysOneOrAllInOrderAndStops() {
        open("dog", "cat", "bell");
        assertEquals("Playlist", activity.getTitle().toString());
        String[] names = {"Dog", "Cat", "Bell"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.playlist_sound_text)).getText().toString());
        }

        long plays = sound("cat").getNumberOfPlays();
        // Tapping one row plays it at once and raises its play count by one.
        list.getChildAt(1).performClick();
        assertEquals("cat", playing());
        assertEquals(plays + 1, sound("cat").getNumberOfPlays());

        menu(R.id.menu_playlist_play);
        assertEquals("dog", playing());
        // Every sound lasts one second here. Advancing 1.5 seconds moves from dog past its end to
        // cat, and each further second moves on one sound. After bell the player stops instead of
        // starting over.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("cat", playing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("bell", playing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(SoundsPlayer.isPlaying());

        menu(R.id.menu_playlist_play);
        // Play followed at once by stop leaves nothing playing.
        menu(R.id.menu_playlist_stop);
        assertFalse(SoundsPlayer.isPlaying());
    }

    @Test
    public void eraseRenumbersAndDragPersistsTheOrder() {
        open("dog", "cat", "bell", "hola");
        // Erasing the second row (cat) leaves three rows, renumbered 0 to 2.
        list.getChildAt(1).findViewById(R.id.playlist_sound_erase_button).performClick();
        idle();
        assertArrayEquals(new String[] {"dog", "bell", "hola"}, stored());

        // Calling onMove directly, as a drag from position 0 to 1 would, swaps dog and bell and
        // stores the new order straight away.
        new SimpleItemTouchHelperCallback((PlaylistAdapter) list.getAdapter()).onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertArrayEquals(new String[] {"bell", "dog", "hola"}, stored());
    }

    @Test
    public void shareWritesOneTaggedMp3ReadableThroughItsUri() throws Exception {
        open("dog", "cat");
        menu(R.id.menu_playlist_share);

        // The started intent carries the actual send intent in EXTRA_INTENT, and the file travels
        // as its EXTRA_STREAM.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is served through the app's file provider under a sounds path, with a fixed
        // file name.
        assertEquals("content://cat.playful.sounds.fileprovider/sounds/_playlist_.mp3", uri.toString());

        byte[] bytes;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bytes = in.readAllBytes();
        }
        // mp3agic reads from a file, so the bytes are first written to a temporary one. The ID3v1
        // tag takes up the last 128 bytes.
        Mp3File mp3 = new Mp3File(Files.write(Files.createTempFile("shared", ".mp3"), bytes).toFile());
        assertTrue(mp3.hasId3v1Tag());
        assertEquals("My playlist", mp3.getId3v1Tag().getTitle());
        assertEquals("Playful Sounds", mp3.getId3v1Tag().getArtist());

        // mp3agic drops the first sound's header frame; the rest is each sound, then silence.
        String audio = new String(bytes, 0, bytes.length - 128, ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so byte sequences compare exactly as strings. The
        // expected stream is each sound followed by silence.
        String joined = raw(R.raw.sound_dog) + raw(R.raw.silence) + raw(R.raw.sound_cat) + raw(R.raw.silence);
        // The audio must be a suffix of that joined stream and shorter by fewer than 200 bytes,
        // all of them missing from the front.
        assertTrue(joined.endsWith(audio));
        assertTrue(audio.length() > joined.length() - 200);
    }

    private String raw(int id) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), ISO_8859_1);
        }
    }

    @Test
    public void eraseAsksThenEmptiesAndTheEmptyPlaylistHasNoMenu() {
        PlaylistFragment playlist = open("dog");
        menu(R.id.menu_playlist_erase);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing erase only opens the confirmation dialog; the row is still stored until the
        // positive button is tapped.
        assertEquals(1, dao().count());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, dao().count());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playlist_empty_layout).getVisibility());
        // A fresh RoboMenu filled by the fragment's onCreateOptionsMenu has no visible items once
        // the playlist is empty.
        RoboMenu options = new RoboMenu(activity);
        playlist.onCreateOptionsMenu(options, activity.getMenuInflater());
        assertFalse(options.hasVisibleItems());
    }
}
