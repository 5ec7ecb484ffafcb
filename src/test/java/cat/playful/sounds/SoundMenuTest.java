/*
 * Exercises the long-press popup menu on the main list's rows and what each entry starts: video,
 * sharing, the three system ringtones, a contact ringtone, prank mode and the playlist. launch
 * builds the main activity before every test. menuOf long-presses a row, keeps the popup's
 * ListView in menu and returns its item ids in order. choose clicks one of those ids and returns
 * the next activity started. read loads bytes from a content URI or a raw resource id, so shared
 * and ringtone files can be compared with the bundled sounds.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;

import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.activities.PrankModeActivity;
import cat.playful.sounds.ui.fragments.AllSoundsFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.UpdateStatement;
import org.robolectric.shadows.ShadowDialog;

public class SoundMenuTest extends AppTestBase {

    private MainActivity activity;
    /**
     * The popup list from the most recent menuOf call; choose clicks through it, so menuOf has to
     * set it first.
     */
    private ListView menu;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    // Long-presses the sound at a list position (Bell, Cat, Dog, Hola, Rooster) and lists its menu.
    private List<Integer> menuOf(int position) {
        ((RecyclerView) activity.findViewById(R.id.sounds_recycler_view)).getChildAt(position).performLongClick();
        // The menu is taken from the application's latest popup window, so each long press
        // replaces the list held before.
        menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            ids.add(((MenuItem) menu.getItemAtPosition(i)).getItemId());
        }
        return ids;
    }

    private Intent choose(int position, int itemId) {
        // indexOf returns -1 when a row's menu lacks the item, so tests only choose entries the
        // row offers.
        int index = menuOf(position).indexOf(itemId);
        // Passing the child view, its position and its id makes the list's item click listener run
        // as it would for a tap.
        menu.performItemClick(menu.getChildAt(index), index, index);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * source is either a Uri, opened through the content resolver, or an Integer raw resource id;
     * any other type fails the cast.
     */
    private byte[] read(Object source) throws Exception {
        InputStream input = source instanceof Uri ? activity.getContentResolver().openInputStream((Uri) source)
                : activity.getResources().openRawResource((Integer) source);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads 8 KB at a time until read returns -1, so a file of any length is copied whole.
        for (int n; (n = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    @Test
    public void menuOpensTheVideoAndSharesTheAudio() throws Exception {
        // The cat (position 1) offers a video but no add-to-playlist entry, and the dog (position
        // 2) has no video entry.
        assertTrue(menuOf(1).contains(R.id.menu_show_video));
        assertFalse(menuOf(1).contains(R.id.menu_add_to_playlist));
        assertFalse(menuOf(2).contains(R.id.menu_show_video));

        Intent video = choose(1, R.id.menu_show_video);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.example/cat", video.getDataString());

        // Sharing starts a chooser, so the ACTION_SEND intent is unwrapped from the chooser's
        // EXTRA_INTENT.
        Intent share = choose(2, R.id.menu_share_sound).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertArrayEquals(read(R.raw.sound_dog), read(share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void menuSetsTheRingtones() throws Exception {
        // Dog, Hola and Rooster become the phone, notification and alarm ringtones. Each default
        // URI must then yield the matching raw file.
        choose(2, R.id.menu_phone_ringtone);
        choose(3, R.id.menu_notification_ringtone);
        choose(4, R.id.menu_alarm_ringtone);
        assertArrayEquals(read(R.raw.sound_dog), read(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)));
        assertArrayEquals(read(R.raw.sound_hola), read(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION)));
        assertArrayEquals(read(R.raw.sound_rooster), read(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM)));

        // A contact ringtone first asks for a contact; the test answers with contact 7 as the
        // picked URI.
        Intent pick = choose(0, R.id.menu_contact_ringtone);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Contacts.CONTENT_URI, pick.getData());
        Uri contact = Uri.withAppendedPath(Contacts.CONTENT_URI, "7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        // Handling that result must update the picked contact's CUSTOM_RINGTONE to a URI holding
        // the bell sound, the first recorded update.
        UpdateStatement update = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertArrayEquals(read(R.raw.sound_bell), read(Uri.parse(update.getContentValues().getAsString(Contacts.CUSTOM_RINGTONE))));
    }

    @Test
    public void menuStartsPrankModeWithTheChosenOptions() {
        choose(1, R.id.menu_prank_mode);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.prankmode_hide_screen)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.prankmode_one_time)).setChecked(true);
        // Delay is left unchecked, so the intent must carry delay false while hideScreen and
        // oneTime are true.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent prank = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrankModeActivity.class.getName(), prank.getComponent().getClassName());
        // Prank mode receives the whole Sound, serialised under "sound", and the test compares its
        // id.
        assertEquals("cat", ((Sound) prank.getSerializableExtra("sound")).getId());
        assertTrue(prank.getBooleanExtra("hideScreen", false));
        assertFalse(prank.getBooleanExtra("delay", true));
        assertTrue(prank.getBooleanExtra("oneTime", false));
    }

    @Test
    public void addToPlaylistAppendsTheSound() {
        // The all-sounds fragment is the first child fragment of the first top-level fragment.
        AllSoundsFragment allSounds = (AllSoundsFragment) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        // Appends happen in call order, so the second element is cat with sortOrder 1.
        allSounds.addToPlaylist(sound("dog"));
        allSounds.addToPlaylist(sound("cat"));

        List<PlaylistElement> playlist = DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().loadAll();
        assertEquals(2, playlist.size());
        assertEquals("cat", playlist.get(1).getSoundId());
        assertEquals(1, playlist.get(1).getSortOrder());
    }
}
