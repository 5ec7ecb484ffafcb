/*
 * Binds a list of Sound entities to grid cells or list rows and wires each item to play, favorite
 * and menu actions. Every bind sets images, text and badges from the Sound, then attaches click
 * handlers whose behavior depends on whether the SoundEventsListener reports a selection mode. In
 * selection mode the menu icon becomes a play button and tapping the item hands the sound back as
 * a result. Otherwise tapping plays it and the menu icon opens a popup whose actions are delegated
 * to the listener. Favorite toggles and play counts are saved straight through the DAO and
 * followed by an EventRefreshSounds post, and the adapter also supplies fast-scroll section
 * labels.
 */
package cat.playful.sounds.ui.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventRefreshSounds;
import cat.playful.sounds.logic.SoundEventsListener;
import cat.playful.sounds.ui.fragments.FavoritesFragment;
import cat.playful.sounds.ui.fragments.PopularFragment;
import cat.playful.sounds.utils.Chrono;
import cat.playful.sounds.utils.GenericRecyclerViewViewHolder;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;
import cat.playful.sounds.utils.UiUtils;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SoundsAdapter extends RecyclerView.Adapter<GenericRecyclerViewViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
  /**
   * Assigned by reference in the constructor and indexed directly by adapter position in
   * onBindViewHolder and getSectionName, so its order is the on-screen order.
   */
  private List<Sound> sounds;
  private SoundEventsListener soundEventsListener;
  /**
   * getItemViewType returns the same type for every position, chosen by showAsList, so the whole
   * adapter switches between the two layouts at once.
   */
  private static final int VIEW_TYPE_GRID = 0;
  private static final int VIEW_TYPE_LIST = 1;
  private boolean showAsList = false;
  private boolean showSections;
  private boolean showPopularity;
  /**
   * When true, binding shows a placeholder image instead of the sound's own image, but the
   * background colour is still taken from the sound.
   */
  private boolean hideImages = false;

  /**
   * showSections decides whether getSectionName returns a letter or an empty string, and
   * showPopularity decides whether the popularity label appears; the layout flags start as grid
   * with images.
   */
  public SoundsAdapter(List<Sound> sounds, SoundEventsListener soundEventsListener, boolean showSections, boolean showPopularity) {
    this.sounds = sounds;
    this.soundEventsListener = soundEventsListener;
    this.showSections = showSections;
    this.showPopularity = showPopularity;
  }

  public void setShowAsList(boolean showAsList) {
    this.showAsList = showAsList;
  }

  public void setHideImages(boolean hideImages) {
    this.hideImages = hideImages;
  }

  /**
   * Inflates the list or button layout by viewType and registers each child view under a string
   * key, so binding can fetch views by name; the bind code calls methods on all these views, so
   * both layouts are expected to define every one of these ids.
   */
  @Override
  public GenericRecyclerViewViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    View view;
    if (viewType == VIEW_TYPE_LIST){
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_sound_list, parent, false);
    } else {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_sound_button, parent, false);
    }
    final GenericRecyclerViewViewHolder viewHolder = new GenericRecyclerViewViewHolder(view);
    viewHolder.setView("buttonImage", view.findViewById(R.id.sound_button_image));
    viewHolder.setView("buttonText", view.findViewById(R.id.sound_button_text));
    viewHolder.setView("buttonFavorite", view.findViewById(R.id.sound_button_favorite));
    viewHolder.setView("buttonVideo", view.findViewById(R.id.sound_button_video));
    viewHolder.setView("popupMenuView", view.findViewById(R.id.sound_button_menu));
    viewHolder.setView("buttonNew", view.findViewById(R.id.sound_button_new));
    viewHolder.setView("buttonPopularity", view.findViewById(R.id.sound_button_popularity));
    return viewHolder;
  }

  /**
   * Reads showAsList on every call, so a change only takes effect for holders created after it.
   */
  @Override
  public int getItemViewType(int position) {
    return showAsList ? VIEW_TYPE_LIST : VIEW_TYPE_GRID;
  }

  /**
   * Every visual property and listener is set again on each call because holders are recycled
   * between sounds, and a stale listener would act on the previous sound.
   */
  @Override
  public void onBindViewHolder(final GenericRecyclerViewViewHolder holder, int position) {
    //Chrono
    Chrono chrono = new Chrono();

    //For select options
    boolean isForSelection = (soundEventsListener.isSelectForSendActivity() || soundEventsListener.isSelectForWidgetActivity());

    //Properties
    final Sound sound = sounds.get(position);
    // Both branches apply the sound-based background colour, so a hidden image still keeps its
    // tinted tile.
    if (!hideImages) {
      holder.getView("buttonImage", ImageView.class).setImageResource(sound.getImageResourceId());
      UiUtils.setBackgroundColorForImage(holder.getView("buttonImage", ImageView.class), sound);
    } else {
      holder.getView("buttonImage", ImageView.class).setImageResource(R.drawable.placeholder_image);
      UiUtils.setBackgroundColorForImage(holder.getView("buttonImage", ImageView.class), sound);
    }
    holder.getView("buttonText", TextView.class).setText(sound.getStringResourceId());
    // The icon, its accessibility text and its tint are all driven by the same getFavorite value;
    // the click handler below repeats the icon and tint update after toggling.
    holder.getView("buttonFavorite", ImageView.class).setImageResource(sound.getFavorite() ? R.drawable.ic_vector_favorite_on : R.drawable.ic_vector_favorite_off);
    holder.getView("buttonFavorite", ImageView.class).setContentDescription(sound.getFavorite() ? holder.itemView.getContext().getString(R.string.button_remove_from_favorites) : holder.itemView.getContext().getString(R.string.button_add_to_favorites));
    holder.getView("buttonFavorite", ImageView.class).setColorFilter(ContextCompat.getColor(holder.getView("buttonFavorite", ImageView.class).getContext(), sound.getFavorite() ? R.color.favorite_on : R.color.favorite_off));
    // Shown only when the sound has a video URL, matching the popup menu, which removes its video
    // item in the same case.
    holder.getView("buttonVideo", ImageView.class).setVisibility((sound.getVideoUrl() != null) ? View.VISIBLE : View.GONE);
    // Marks sounds never played: a count of 0 shows the badge, and the first play raises the count
    // to 1 and hides it.
    holder.getView("buttonNew", ImageView.class).setVisibility((sound.getNumberOfPlays() == 0) ? View.VISIBLE : View.GONE);
    if (showPopularity) {
      holder.getView("buttonPopularity", TextView.class).setVisibility(View.VISIBLE);
      holder.getView("buttonPopularity", TextView.class).setText(UiUtils.getFormattedPopularity(sound.getPopularity()));
    } else {
      holder.getView("buttonPopularity", TextView.class).setVisibility(View.GONE);
    }

    //Popup menu
    if (isForSelection) {
      // In selection mode the menu icon is swapped for a play icon, and its click handler below
      // plays the sound instead of opening a menu.
      holder.getView("popupMenuView", ImageView.class).setImageResource(R.drawable.ic_vector_play);
    }

    //Click on the favorite button
    holder.getView("buttonFavorite", ImageView.class).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Toggles the flag in memory, logs the matching analytics event, then saves the whole
        // Sound through the DAO before notifying listeners.
        if (sound.getFavorite()) {
          sound.setFavorite(false);
          GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_REMOVE_FAVORITE, getAnalyticsScreenType(), sound.getId());
        } else {
          sound.setFavorite(true);
          GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_ADD_FAVORITE, getAnalyticsScreenType(), sound.getId());
        }
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);
        // !getFavorite() is read after the toggle, so it is true exactly when the sound was just
        // removed from favorites; the event also carries this adapter as its source.
        EventBus.getDefault().post(new EventRefreshSounds(SoundsAdapter.this, !sound.getFavorite()));

        // Updates only this holder directly, so the tapped row changes at once without waiting for
        // a rebind.
        holder.getView("buttonFavorite", ImageView.class).setImageResource(sound.getFavorite() ? R.drawable.ic_vector_favorite_on : R.drawable.ic_vector_favorite_off);
        holder.getView("buttonFavorite", ImageView.class).setContentDescription(sound.getFavorite() ? holder.itemView.getContext().getString(R.string.button_remove_from_favorites) : holder.itemView.getContext().getString(R.string.button_add_to_favorites));
        holder.getView("buttonFavorite", ImageView.class).setColorFilter(ContextCompat.getColor(holder.getView("buttonFavorite", ImageView.class).getContext(), sound.getFavorite() ? R.color.favorite_on : R.color.favorite_off));
      }
    });

    if (isForSelection) {

      //Click on the play button
      holder.getView("popupMenuView", ImageView.class).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Plays, logs, then raises numberOfPlays by one and saves it; the row's new badge is
          // hidden at once because the count is now at least 1.
          SoundsPlayer.playSound(sound);
          //Event tracking
          GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_PLAY_SOUND, (soundEventsListener instanceof FavoritesFragment) ? GoogleAnalyticsHelper.PARAM_FROM_FAVORITES : GoogleAnalyticsHelper.PARAM_FROM_ALL_SOUNDS, sound.getId());
          //Update the number of plays
          sound.setNumberOfPlays(sound.getNumberOfPlays() + 1);
          DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);
          holder.getView("buttonNew", ImageView.class).setVisibility(View.GONE);
          //Refresh sounds
          EventBus.getDefault().post(new EventRefreshSounds(SoundsAdapter.this, false));
        }
      });

      //Click on the sound
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          //Selected a sound
          soundEventsListener.setResultForSelection(sound);
        }
      });
    } else {

      //Click on the popup menu
      View.OnClickListener onClickListener = new View.OnClickListener() {
        // Builds a fresh PopupMenu anchored at the tapped view on every click, inflating
        // menu_popup_sound and removing items before show().
        @Override
        public void onClick(View v) {
          //Show pop-up menu
          PopupMenu popup = new PopupMenu(v.getContext(), v);
          popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              // Returns true for the handled ids so the menu consumes the click, and false for any
              // other item.
              boolean actionExecuted = true;
              switch (item.getItemId()) {
                case R.id.menu_show_video:
                  soundEventsListener.showVideo(sound);
                  break;
                case R.id.menu_share_sound:
                  soundEventsListener.shareSound(sound);
                  break;
                case R.id.menu_add_to_playlist:
                  soundEventsListener.addToPlaylist(sound);
                  break;
                case R.id.menu_phone_ringtone:
                  // The four ringtone items call the same listener method and differ only in the
                  // fixed integer each one passes.
                  soundEventsListener.setRingtone(sound, 101);
                  break;
                case R.id.menu_notification_ringtone:
                  soundEventsListener.setRingtone(sound, 102);
                  break;
                case R.id.menu_alarm_ringtone:
                  soundEventsListener.setRingtone(sound, 103);
                  break;
                case R.id.menu_contact_ringtone:
                  soundEventsListener.setRingtone(sound, 104);
                  break;
                case R.id.menu_prank_mode:
                  soundEventsListener.launchPrankMode(sound);
                  break;
                default:
                  actionExecuted = false;
              }
              return actionExecuted;
            }
          });
          MenuInflater inflater = popup.getMenuInflater();
          inflater.inflate(R.menu.menu_popup_sound, popup.getMenu());

          //Hide unnecessary options
          if (sound.getVideoUrl() == null) {
            // Removal runs after inflation and before show(), so a sound without a video URL never
            // shows the video item; add to playlist is removed for every sound.
            popup.getMenu().removeItem(R.id.menu_show_video);
          }
          popup.getMenu().removeItem(R.id.menu_add_to_playlist);
          popup.show();
        }
      };
      // The same listener object serves the menu icon and, through performClick, the long press on
      // the row.
      holder.getView("popupMenuView", ImageView.class).setOnClickListener(onClickListener);

      //Click on long click
      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          // Reuses the menu icon's click so a long press opens the same popup; returning true
          // consumes the press so no normal click follows.
          holder.getView("popupMenuView", ImageView.class).performClick();
          return true;
        }
      });

      //Click on sound
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Same play path as the selection-mode play button, except that the analytics label
          // comes from getAnalyticsScreenType.
          SoundsPlayer.playSound(sound);
          //Event tracking
          GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_PLAY_SOUND, getAnalyticsScreenType(), sound.getId());
          //Update the number of plays
          sound.setNumberOfPlays(sound.getNumberOfPlays() + 1);
          DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);
          holder.getView("buttonNew", ImageView.class).setVisibility(View.GONE);
          //Refresh sounds
          EventBus.getDefault().post(new EventRefreshSounds(SoundsAdapter.this, false));
        }
      });
    }
    chrono.print("SoundsAdapter onBindViewHolder");
  }

  /**
   * Maps the listener's class to an analytics label: FavoritesFragment first, then
   * PopularFragment, and any other listener counts as all sounds.
   */
  private String getAnalyticsScreenType(){
    return (soundEventsListener instanceof FavoritesFragment) ? GoogleAnalyticsHelper.PARAM_FROM_FAVORITES : (soundEventsListener instanceof PopularFragment) ? GoogleAnalyticsHelper.PARAM_FROM_POPULAR : GoogleAnalyticsHelper.PARAM_FROM_ALL_SOUNDS;
  }

  @Override
  public int getItemCount() {
    return sounds.size();
  }

  @Override
  public String getSectionName(int position) {
    // Feeds the fast-scroll bubble; with sections off every position yields an empty string.
    return (showSections) ? UiUtils.getFirstLatinLetter(sounds.get(position)) : "";
  }
}
