/*
 * Base of every tab that lists sounds: it loads them through getSounds with the main screen's
 * search query, shows them in a SoundsAdapter laid out as the display settings say, and carries out
 * the adapter's sound menu actions. While resumed it follows the event bus: refreshes, search
 * changes, display-setting changes and random-sound requests.
 */
package cat.playful.sounds.ui.fragments.abstracts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventPlayRandomSound;
import cat.playful.sounds.events.EventRefreshSounds;
import cat.playful.sounds.events.EventSearchViewExpanded;
import cat.playful.sounds.events.EventStickyDisplaySettingsChanged;
import cat.playful.sounds.logic.SoundEventsListener;
import cat.playful.sounds.ui.activities.SelectActivity;
import cat.playful.sounds.ui.activities.SelectForWidgetActivity;
import cat.playful.sounds.ui.adapters.SoundsAdapter;
import cat.playful.sounds.ui.fragments.FavoritesFragment;
import cat.playful.sounds.ui.fragments.MainFragment;
import cat.playful.sounds.ui.fragments.PrankModeDialogFragment;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;
import cat.playful.sounds.utils.ResourceUtils;
import cat.playful.sounds.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the list through getSounds and may override the two display switches;
 * everything else is shared.
 */
public abstract class SoundsFragment extends Fragment implements SoundEventsListener {

  /**
   * Columns used when the show-as-list setting is off, which is the default.
   */
  private static final int GRID_COLUMNS = 3;
  /**
   * Matched in onActivityResult to recognise the contact picker's answer.
   */
  private static final int REQUEST_PICK_CONTACT = 1;

  /**
   * The list the adapter shows; refreshes refill it in place.
   */
  protected List<Sound> sounds;
  /**
   * Compared by identity with an event's sender in onEvent(EventRefreshSounds).
   */
  protected SoundsAdapter soundsAdapter;
  protected RecyclerView soundsRecyclerView;
  protected View soundsEmptyLayout;

  /**
   * The sound waiting for the contact picker's answer.
   */
  private Sound contactRingtoneSound;

  /**
   * Must return a mutable list, because refreshSounds clears and refills the list returned on
   * creation, which the adapter shares.
   */
  protected abstract List<Sound> getSounds(String searchQuery);

  protected boolean mustShowSections() {
    return true;
  }

  protected boolean mustShowPopularity() {
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sounds, container, false);
    soundsRecyclerView = view.findViewById(R.id.sounds_recycler_view);
    soundsEmptyLayout = view.findViewById(R.id.sounds_empty_layout);

    // Search text typed before this tab was created is applied at once, so a new tab matches the
    // open search.
    sounds = getSounds(getCurrentSearchQuery());
    soundsAdapter = new SoundsAdapter(sounds, this, mustShowSections(), mustShowPopularity());
    soundsRecyclerView.setAdapter(soundsAdapter);
    // Needs the adapter in place, since it configures it; setLayoutState then reads the freshly
    // loaded list.
    applyDisplaySettings();
    setLayoutState();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered only while resumed: non-sticky events posted while paused never reach this tab,
    // and the sticky display-settings event is delivered again on each registration.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onPause() {
    EventBus.getDefault().unregister(this);
    super.onPause();
  }

  /**
   * The search text of the main screen hosting this tab, or null when there is none.
   */
  protected String getCurrentSearchQuery() {
    // instanceof is false for a null parent, so a tab shown outside MainFragment lists without a
    // query.
    return (getParentFragment() instanceof MainFragment) ? ((MainFragment) getParentFragment()).getCurrentSearchQuery() : null;
  }

  protected void setLayoutState() {
    // An empty result, for instance no favorites or no match for the search, hides the list and
    // shows the empty layout instead.
    soundsRecyclerView.setVisibility(sounds.isEmpty() ? View.GONE : View.VISIBLE);
    soundsEmptyLayout.setVisibility(sounds.isEmpty() ? View.VISIBLE : View.GONE);
  }

  private void refreshSounds() {
    List<Sound> newSounds = getSounds(getCurrentSearchQuery());
    // Refilled in place because the adapter holds this very list; assigning a new list to the
    // field would leave the adapter showing the old one.
    sounds.clear();
    sounds.addAll(newSounds);
    soundsAdapter.notifyDataSetChanged();
    setLayoutState();
  }

  private void applyDisplaySettings() {
    boolean showAsList = SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_SHOW_AS_LIST, false);
    soundsAdapter.setShowAsList(showAsList);
    soundsAdapter.setHideImages(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_HIDE_IMAGES, false));
    // A new layout manager is set on every call, so switching between the list and the
    // three-column grid takes effect without recreating the view.
    soundsRecyclerView.setLayoutManager(showAsList ? new LinearLayoutManager(getContext()) : new GridLayoutManager(getContext(), GRID_COLUMNS));
  }

  /**
   * A change raised by another adapter, or a favorite removed here, may change what this tab
   * lists; this adapter's own plays and additions are already on screen.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventRefreshSounds event) {
    // Example: when tab A's adapter posts an event that isn't a favorite removal, tab A skips it
    // and tab B reloads; a favorite removal makes both reload, so a favorites list loses the row.
    if (event.getSenderAdapter() != soundsAdapter || event.isFavoriteRemoval()) {
      refreshSounds();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventSearchViewExpanded event) {
    // Opening or closing the search changes what getCurrentSearchQuery returns, so the list is
    // reloaded with the new query.
    refreshSounds();
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEvent(EventStickyDisplaySettingsChanged event) {
    // Because the event is sticky, it arrives on every registration in onResume, even if it was
    // posted while this tab was paused; the rows are then rebound for the new mode.
    applyDisplaySettings();
    soundsAdapter.notifyDataSetChanged();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventPlayRandomSound event) {
    // A request from the favorites side is answered only by a FavoritesFragment, and any other
    // request only by the other lists; an empty list ignores it. nextInt(size) picks an index from
    // 0 to size-1, so a list of 5 gives 0 to 4.
    if (event.isFromFavorites() == (this instanceof FavoritesFragment) && !sounds.isEmpty()) {
      Sound sound = sounds.get(new Random().nextInt(sounds.size()));
      SoundsPlayer.playSound(sound);
      GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_PLAY_SOUND, GoogleAnalyticsHelper.PARAM_FROM_RANDOM, sound.getId());
    }
  }

  private String getAnalyticsScreenType() {
    return (this instanceof FavoritesFragment) ? GoogleAnalyticsHelper.PARAM_FROM_FAVORITES : GoogleAnalyticsHelper.PARAM_FROM_ALL_SOUNDS;
  }

  @Override
  public void setRingtone(Sound sound, int type) {
    // Each of the four type codes chooses one target; any other code does nothing.
    switch (type) {
      case 101:
        setDefaultRingtone(sound, RingtoneManager.TYPE_RINGTONE, GoogleAnalyticsHelper.EVENT_SET_RINGTONE);
        break;
      case 102:
        setDefaultRingtone(sound, RingtoneManager.TYPE_NOTIFICATION, GoogleAnalyticsHelper.EVENT_SET_NOTIFICATION);
        break;
      case 103:
        setDefaultRingtone(sound, RingtoneManager.TYPE_ALARM, GoogleAnalyticsHelper.EVENT_SET_ALARM);
        break;
      case 104:
        // The sound is kept in a field because the picker answers later, in onActivityResult.
        contactRingtoneSound = sound;
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT);
        break;
    }
  }

  private void setDefaultRingtone(Sound sound, int ringtoneType, String event) {
    try {
      // Points the system default of the given type at the sound's content URI; an IOException
      // while preparing that URI shows the error toast and tracks nothing.
      RingtoneManager.setActualDefaultRingtoneUri(getContext(), ringtoneType, ResourceUtils.getSoundContentUri(getContext(), sound));
      Toast.makeText(getContext(), R.string.ringtone_set, Toast.LENGTH_SHORT).show();
      GoogleAnalyticsHelper.trackEvent(event, getAnalyticsScreenType(), sound.getId());
    } catch (IOException e) {
      Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * The picked contact gets the sound waiting since setRingtone as its own ringtone.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled picker, another request code or no waiting sound leaves everything unchanged.
    if (requestCode == REQUEST_PICK_CONTACT && resultCode == Activity.RESULT_OK && contactRingtoneSound != null) {
      try {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ResourceUtils.getSoundContentUri(getContext(), contactRingtoneSound).toString());
        // The picked contact's URI, taken from the result, is updated with the sound's URI as its
        // custom ringtone.
        getContext().getContentResolver().update(data.getData(), values, null, null);
        Toast.makeText(getContext(), R.string.ringtone_set, Toast.LENGTH_SHORT).show();
        GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_SET_CONTACT, getAnalyticsScreenType(), contactRingtoneSound.getId());
      } catch (IOException e) {
        Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
      }
      // Cleared after success and after an IOException alike, so a later picker result can't reuse
      // the sound.
      contactRingtoneSound = null;
    }
  }

  @Override
  public void addToPlaylist(Sound sound) {
    // A null id lets SQLite assign one; with 3 rows holding orders 0, 1 and 2, the new element
    // gets order 3 and plays last.
    PlaylistElementDao playlistElementDao = DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao();
    // Sort orders run 0..n-1, so the row count is the next one.
    playlistElementDao.insert(new PlaylistElement(null, sound.getId(), (int) playlistElementDao.count()));
    GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_ADD_TO_PLAYLIST, getAnalyticsScreenType(), sound.getId());
  }

  @Override
  public void shareSound(Sound sound) {
    try {
      // The content URI goes as the stream, and the read grant lets the chosen app open it.
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("audio/mp3");
      shareIntent.putExtra(Intent.EXTRA_STREAM, ResourceUtils.getSoundContentUri(getContext(), sound));
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_sound)));
      GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_SHARE, getAnalyticsScreenType(), sound.getId());
    } catch (IOException e) {
      Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void showVideo(Sound sound) {
    // The video link opens in whichever app handles viewing that URL.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sound.getVideoUrl())));
    GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_WATCH_VIDEO, GoogleAnalyticsHelper.PARAM_METHOD_BROWSER, sound.getId());
  }

  @Override
  public void launchPrankMode(Sound sound) {
    Bundle arguments = new Bundle();
    // The sound travels as a Serializable under EXTRA_SOUND, the same key PrankModeActivity reads
    // from its intent.
    arguments.putSerializable(PrankModeDialogFragment.EXTRA_SOUND, sound);
    PrankModeDialogFragment prankModeDialogFragment = new PrankModeDialogFragment();
    prankModeDialogFragment.setArguments(arguments);
    // Shown through the activity's fragment manager, not this fragment's child manager.
    prankModeDialogFragment.show(getActivity().getSupportFragmentManager(), PrankModeDialogFragment.TAG);
  }

  @Override
  public boolean isSelectForSendActivity() {
    // The host activity alone decides selection mode, and the two checks can't both be true.
    return getActivity() instanceof SelectActivity;
  }

  @Override
  public boolean isSelectForWidgetActivity() {
    return getActivity() instanceof SelectForWidgetActivity;
  }

  @Override
  public void setResultForSelection(Sound sound) {
    // SelectActivity returns the sound's URI to the calling app; the widget activity stores the
    // sound for its widget.
    if (isSelectForSendActivity()) {
      ((SelectActivity) getActivity()).setResultForSelection(sound);
    } else {
      ((SelectForWidgetActivity) getActivity()).setResultForSelection(sound);
    }
  }
}
