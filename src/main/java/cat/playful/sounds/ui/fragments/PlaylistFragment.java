/*
 * Shows the saved playlist as a reorderable list and drives playing, stopping, sharing and erasing
 * it from the options menu. Rows are loaded from the database in sort order into playlistElements.
 * The adapter holds that same list, so removals and clears edit it in place, write the change to
 * the database, and then notify the adapter and refresh the empty state and the menu. Sharing
 * joins each sound's raw resource and a silence clip into a cache file, then writes an
 * ID3v1-tagged copy that a file provider URI points to. The menu is rebuilt whenever a snackbar
 * event arrives, so play and stop swap with the player's state.
 */
package cat.playful.sounds.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventShowHideSnackbar;
import cat.playful.sounds.logic.PlaylistEventsListener;
import cat.playful.sounds.ui.adapters.PlaylistAdapter;
import cat.playful.sounds.ui.components.draggablerecyclerview.OnStartDragListener;
import cat.playful.sounds.ui.components.draggablerecyclerview.SimpleItemTouchHelperCallback;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistFragment extends Fragment implements PlaylistEventsListener, OnStartDragListener {
    /**
     * Holds the untagged concatenation. It is deleted once tagging succeeds, so only the tagged
     * copy stays in the cache folder.
     */
    private static final String TEMPORARY_SHARE_SAVE_FILE = "_temporary_file_.mp3";
    /**
     * Name of the tagged file. The share URI in sharePlaylist and the save in setUpTags both use
     * it, inside the same sounds folder.
     */
    private static final String PLAYLIST_SHARE_SAVE_FILE = "_playlist_.mp3";

    private RecyclerView playlistRecyclerView;
    private View playlistEmptyLayout;

    private PlaylistAdapter playlistAdapter;
    /**
     * This is the same instance the adapter was built with. Mutate it in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private List<PlaylistElement> playlistElements;
    private ItemTouchHelper itemTouchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        playlistRecyclerView = rootView.findViewById(R.id.playlist_recycler_view);
        playlistEmptyLayout = rootView.findViewById(R.id.playlist_empty_layout);

        // Rows come sorted ascending by SortOrder, so a list position matches the stored order
        // that removeElement renumbers from zero.
        playlistElements = DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao()
                .queryBuilder().orderAsc(PlaylistElementDao.Properties.SortOrder).list();
        // The fragment is passed twice: as the listener for remove and play requests, and as the
        // starter for drags.
        playlistAdapter = new PlaylistAdapter(playlistElements, this, this);
        playlistAdapter.setHideImages(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_HIDE_IMAGES, false));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(playlistRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        playlistRecyclerView.addItemDecoration(dividerItemDecoration);
        playlistRecyclerView.setLayoutManager(layoutManager);
        playlistRecyclerView.setAdapter(playlistAdapter);

        // The callback is given the adapter so touch gestures act on its items. onStartDrag hands
        // drags to the helper created here.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(playlistAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(playlistRecyclerView);

        // Runs after the list is loaded, so the empty layout appears straight away for a playlist
        // with no rows.
        setLayoutState();

        return rootView;
    }

    private void setLayoutState() {
        if (playlistElements.isEmpty()) {
            playlistRecyclerView.setVisibility(View.GONE);
            playlistEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            playlistRecyclerView.setVisibility(View.VISIBLE);
            playlistEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.trackEnterView(GoogleAnalyticsHelper.SCREEN_PLAYLIST);
        // The fragment is registered only while resumed and unregistered in onPause. Because the
        // subscription is sticky, the last snackbar event is replayed on every registration.
        EventBus.getDefault().register(this);
        getActivity().setTitle(R.string.title_playlist);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        GoogleAnalyticsHelper.trackExitView();
        super.onPause();
    }

    /**
     * The event's contents are ignored. Its arrival only signals that playback state may have
     * changed, so the menu is rebuilt and play or stop is shown to match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventShowHideSnackbar ignored) {
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_playlist_play:
                playPlaylist();
                break;
            case R.id.menu_playlist_stop:
                stopPlaylist();
                break;
            case R.id.menu_playlist_share:
                sharePlaylist();
                break;
            case R.id.menu_playlist_erase:
                erasePlaylist();
                break;
        }
        // Every item, handled or not, returns the base class result.
        return super.onOptionsItemSelected(item);
    }

    private void sharePlaylist() {
        // Playback is stopped before the share file is built from the same sounds.
        stopPlaylist();

        if (storePlaylistToInternalStorage(playlistElements)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/mp3");

            // The authority is the package name plus ".fileprovider", followed by "sounds/" and
            // the file name. It must match the cache subfolder written by
            // storePlaylistToInternalStorage, or the receiving app cannot open the file.
            Uri contentUri = Uri.parse("content://" + getContext().getPackageName() + ".fileprovider/sounds/"
                    + PLAYLIST_SHARE_SAVE_FILE);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_sound)));

            GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_SHARE_PLAYLIST,GoogleAnalyticsHelper.EVENT_SHARE_PLAYLIST, String.valueOf(playlistElements.size()));
        }
    }

    /**
     * Returns true only when every sound and silence clip was written, the stream was closed and
     * the tags were saved. Every I/O failure shows a toast and returns false. A tagging failure is
     * thrown as a RuntimeException instead.
     */
    private boolean storePlaylistToInternalStorage(List<PlaylistElement> sounds) {
        FileOutputStream outputFile;

        // The sounds subfolder of the cache directory is created on first use. The URI in
        // sharePlaylist depends on this path.
        String fileDirectory = getContext().getCacheDir().getPath() + "/sounds/";
        boolean exists = (new File(fileDirectory)).exists();
        if (!exists) {
            new File(fileDirectory).mkdirs();
        }
        try {
            // The constructor replaces any existing temporary file, so each share starts from
            // empty.
            outputFile = new FileOutputStream(fileDirectory + TEMPORARY_SHARE_SAVE_FILE);
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean error = false;
        // Each sound is followed by a silence clip. For example, three sounds give sound, silence,
        // sound, silence, sound, silence, so the file also ends with a gap.
        for (PlaylistElement playlistElement : sounds) {
            InputStream inputFile;
            byte[] audio;
            try {
                inputFile = getResources().openRawResource(playlistElement.getSound().getSoundResourceId());

                // The whole resource is read into one buffer sized by available() and then
                // appended unchanged, so the MP3 data is joined without re-encoding.
                int size = inputFile.available();
                audio = new byte[size];
                inputFile.read(audio);
                inputFile.close();

                outputFile.write(audio, 0, audio.length);
            } catch (IOException e) {
                Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
                error = true;
                // The stream is closed here and error is set. The flush-and-close block below is
                // then skipped, so the stream is not closed twice.
                try {
                    outputFile.close();
                } catch (IOException e2) {
                    // Already reported the failure; nothing more to do
                }
                break;
            }

            try {
                inputFile = getResources().openRawResource(R.raw.silence);

                int size = inputFile.available();
                audio = new byte[size];
                inputFile.read(audio);
                inputFile.close();

                outputFile.write(audio, 0, audio.length);
            } catch (IOException e) {
                Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
                error = true;
                try {
                    outputFile.close();
                } catch (IOException e2) {
                    // Already reported the failure; nothing more to do
                }
                break;
            }
        }

        // The file is finished and tagged only if every element was written.
        if (!error) {
            try {
                outputFile.flush();
                outputFile.close();
            } catch (IOException e) {
                Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
                error = true;
            }

            if (!error) {
                File sourceFile = new File(fileDirectory, TEMPORARY_SHARE_SAVE_FILE);
                // setUpTags rethrows any tagging failure unchecked. Because of that, the temporary
                // file is deleted and true is returned only after the tagged copy has been saved.
                setUpTags(sourceFile, new File(fileDirectory, PLAYLIST_SHARE_SAVE_FILE));
                sourceFile.delete();
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the joined file as MP3 and saves a copy to destination with an ID3v1 tag. The tag has
     * the app name as artist and album, a playlist title, and a comment built from the app name
     * and this package's store page. The source file is left for the caller to delete.
     */
    private void setUpTags(File source, File destination) {
        try {
            Mp3File mp3file = new Mp3File(source);

            ID3v1 id3v1Tag = new ID3v1Tag();
            id3v1Tag.setArtist(getString(R.string.app_name));
            id3v1Tag.setTitle(getString(R.string.mp3_title_contents_playlist));
            id3v1Tag.setAlbum(getString(R.string.app_name));

            id3v1Tag.setComment(getString(R.string.mp3_comment_contents_playlist, getString(R.string.app_name),
                    "https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));

            mp3file.setId3v1Tag(id3v1Tag);
            mp3file.save(destination.getAbsolutePath());
        } catch (Exception exception) {
            // Any parse or save failure is wrapped unchecked, so it escapes sharePlaylist rather
            // than showing a toast.
            throw new RuntimeException(exception);
        }
    }

    /**
     * The clear event is counted before confirmation, so it is recorded even if the user answers
     * no. Playback is stopped before the dialog opens.
     */
    private void erasePlaylist() {
        GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_CLEAR_PLAYLIST,GoogleAnalyticsHelper.EVENT_CLEAR_PLAYLIST, String.valueOf(playlistElements.size()));

        stopPlaylist();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.erase_playlist_confirmation_title)
                .setMessage(R.string.erase_playlist_confirmation_message_phone)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                    // Clears both the in-memory list and every database row, then refreshes. With
                    // the list now empty, the rebuilt menu inflates nothing, so the playlist
                    // actions disappear.
                    public void onClick(DialogInterface dialog, int id) {
                        playlistElements.clear();
                        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().deleteAll();
                        playlistAdapter.notifyDataSetChanged();
                        setLayoutState();
                        getActivity().supportInvalidateOptionsMenu();
                    }
                })
                .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void stopPlaylist() {
        SoundsPlayer.stopPlaying();
    }

    /**
     * Playback always starts at index 0 and uses the list in its current order, including any drag
     * reordering shown on screen.
     */
    private void playPlaylist() {
        GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_PLAY_PLAYLIST, GoogleAnalyticsHelper.EVENT_PLAY_PLAYLIST, String.valueOf(playlistElements.size()));

        SoundsPlayer.playPlaylist(playlistElements, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu exists only for a non-empty playlist. Exactly one of play or stop is kept,
        // depending on whether the player is currently playing.
        if (!playlistElements.isEmpty()) {
            inflater.inflate(R.menu.menu_playlist, menu);
            if (SoundsPlayer.isPlaying()) {
                menu.removeItem(R.id.menu_playlist_play);
            } else {
                menu.removeItem(R.id.menu_playlist_stop);
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Any playing sound is stopped before the drag starts, so playback does not continue while
        // the list is being reordered.
        SoundsPlayer.stopPlaying();

        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void removeElement(int position) {
        stopPlaylist();

        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().delete(playlistElements.get(position));
        playlistElements.remove(position);

        // Reorder sort index
        for (int i = 0; i < playlistElements.size(); i++) {
            PlaylistElement playlistElement = playlistElements.get(i);
            playlistElement.setSortOrder(i);
        }
        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().updateInTx(playlistElements);

        playlistAdapter.notifyDataSetChanged();
        setLayoutState();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void playElement(int position) {
        stopPlaylist();

        Sound sound = playlistElements.get(position).getSound();

        SoundsPlayer.playSound(sound);
        GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_PLAY_SOUND, GoogleAnalyticsHelper.PARAM_FROM_PLAYLIST, sound.getId());
        sound.setNumberOfPlays(sound.getNumberOfPlays() + 1);
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);
    }
}
