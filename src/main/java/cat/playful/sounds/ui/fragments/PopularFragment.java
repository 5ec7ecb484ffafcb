/*
 * Shows the sounds the server reports as popular, reusing the base sounds list screen and filling
 * it once loading finishes. The view starts with only the loading layout visible. A background
 * task fetches the popular list, keeps only entries found in the local database, copies the server
 * popularity onto each local entity and resolves its resource ids. On the main thread, a result
 * replaces the shared sounds list, while a null result shows the error layout. A snackbar event
 * shows or dismisses a bar that can stop playback.
 */
package cat.playful.sounds.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.playful.sounds.R;
import cat.playful.sounds.backend.ServerAccess;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventShowHideSnackbar;
import cat.playful.sounds.events.EventStickyDisplaySettingsChanged;
import cat.playful.sounds.ui.fragments.abstracts.SoundsFragment;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;
import cat.playful.sounds.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopularFragment extends SoundsFragment {
    /**
     * The last successful server result. It starts empty and is replaced in onPostExecute, and
     * getSounds returns it.
     */
    private List<Sound> serverSounds;
    private View loadingLayout;
    private View errorLayout;

    private Snackbar snackBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        loadingLayout = view.findViewById(R.id.sounds_loading_layout);
        errorLayout = view.findViewById(R.id.sounds_error_layout);

        // The base list and empty layout are hidden while loading, overriding whatever state the
        // base class set up.
        soundsRecyclerView.setVisibility(View.GONE);
        soundsEmptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // Set before the task starts, so getSounds returns an empty list until loading finishes.
        serverSounds = new ArrayList<>();
        loadPopularSounds();

        return view;
    }

    @Override
    protected boolean mustShowSections() {
        return false;
    }

    @Override
    protected boolean mustShowPopularity() {
        return true;
    }

    private void loadPopularSounds() {
        // doInBackground runs off the main thread and returns null when the server gives nothing.
        // onPostExecute runs on the main thread and updates the views.
        new AsyncTask<Void, Void, List<Sound>>() {
            @Override
            protected List<Sound> doInBackground(Void... unused) {
                List<Sound> serverPopularSounds = ServerAccess.getPopularSounds();
                if (serverPopularSounds != null) {
                    List<Sound> sounds = new ArrayList<>();
                    for (Sound serverPopularSound : serverPopularSounds) {
                        // Server entries with no local row for that id are dropped. The result
                        // keeps the server's order but can be shorter than the server's list.
                        Sound localSound = DatabaseHelper.getHelper().getDaoSession().getSoundDao()
                                .load(serverPopularSound.getId());
                        if (localSound != null) {
                            localSound.setPopularity(serverPopularSound.getPopularity());
                            // The string, sound and image resource ids are all resolved from the
                            // sound's id, which is used as a resource name.
                            localSound.setStringResourceId(ResourceUtils.getStringResourceIdFromName(localSound.getId()));
                            localSound.setSoundResourceId(ResourceUtils.getSoundResourceIdFromName(localSound.getId()));
                            localSound.setImageResourceId(ResourceUtils.getImageResourceIdFromName(localSound.getId()));
                            sounds.add(localSound);
                        }
                    }
                    return sounds;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<Sound> serverPopularSounds) {
                // Only null counts as a failure. An empty but non-null list takes the success
                // branch, and setLayoutState then chooses between the list and the empty layout.
                if (serverPopularSounds != null) {
                    serverSounds = serverPopularSounds;
                    // sounds is the base class list that the adapter displays. It is refilled in
                    // place so the adapter keeps the same instance.
                    sounds.clear();
                    sounds.addAll(serverSounds);
                    soundsAdapter.notifyDataSetChanged();

                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);

                    setLayoutState();
                } else {
                    soundsRecyclerView.setVisibility(View.GONE);
                    soundsEmptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.trackEnterView(GoogleAnalyticsHelper.SCREEN_POPULAR_SOUNDS);
        getActivity().setTitle(R.string.title_popular);
    }

    @Override
    public void onPause() {
        GoogleAnalyticsHelper.trackExitView();
        // Removing the sticky display-settings event here stops it from being replayed to the next
        // subscriber that registers for that event.
        EventBus.getDefault().removeStickyEvent(EventStickyDisplaySettingsChanged.class);
        super.onPause();
    }

    /**
     * The last show or hide event is replayed to the fragment on registration. A show event builds
     * an indefinite bar with the sound's name and a stop action. A hide event dismisses the bar
     * and clears the reference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final EventShowHideSnackbar event) {
        if (event.isShow()) {
            snackBar = Snackbar.make(getView().findViewById(R.id.internal_snackbar_container),
                    getString(event.getSound().getStringResourceId()), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.button_stop, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoundsPlayer.stopPlaying();
                            GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_STOP_SOUND, GoogleAnalyticsHelper.EVENT_STOP_SOUND, event.getSound().getId());
                        }
                    }).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary_light));
            TextView snackbarText = snackBar.getView().findViewById(R.id.snackbar_text);
            // The sound's name is kept to one line in the snackbar.
            snackbarText.setMaxLines(1);
            snackBar.show();
        } else if (snackBar != null) {
            snackBar.dismiss();
            snackBar = null;
        }
    }

    /**
     * The query is ignored. When the base list exists, this returns the last server list;
     * otherwise it returns a new empty list.
     */
    @Override
    protected List<Sound> getSounds(String query) {
        return (sounds == null) ? new ArrayList<Sound>() : serverSounds;
    }
}
