/*
 * Hosts a tabbed pager of sound lists, with all sounds at position 0 and favorites at 1, and
 * remembers the last selected tab in shared preferences. Search open state and search text survive
 * recreation through the saved instance state, and each change rebuilds the options menu and posts
 * EventSearchViewExpanded. The fragment listens on the event bus only between onResume and
 * onPause, handling close-search requests and sticky snackbar show and hide events. The options
 * menu can request a random sound, and the posted event says whether the favorites tab is current.
 */
package cat.playful.sounds.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.events.EventCloseActionView;
import cat.playful.sounds.events.EventPlayRandomSound;
import cat.playful.sounds.events.EventRefreshSounds;
import cat.playful.sounds.events.EventSearchViewExpanded;
import cat.playful.sounds.events.EventShowHideSnackbar;
import cat.playful.sounds.events.EventStickyDisplaySettingsChanged;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.activities.SelectActivity;
import cat.playful.sounds.ui.activities.SelectForWidgetActivity;
import cat.playful.sounds.ui.adapters.MainPagerAdapter;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;
import cat.playful.sounds.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends Fragment {

  private static final String STATE_IS_SEARCH_OPEN = "isSearchOpen";
  private static final String STATE_CURRENT_SEARCH_TEXT = "currentSearchText";
  /**
   * Tag names stored under last_tab; getTabPositionFromTagName and getTagNameFromTabPosition
   * convert between them and pager positions.
   */
  private static final String TAB_ALL_SOUNDS = "all_sounds";
  private static final String TAB_FAVORITES = "favorites";
  private ViewPager viewPager;
  /**
   * Non-null only while a snackbar built from a show event is up; a hide event dismisses it and
   * clears the field.
   */
  private Snackbar snackBar;
  private MainPagerAdapter sectionsPagerAdapter;
  private boolean isSearchOpen;
  /**
   * Null when no search text exists; restored from the saved state and cleared by closeSearch.
   */
  private String currentSearchText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    //Sections pager adapter
    sectionsPagerAdapter = new MainPagerAdapter(getChildFragmentManager());
    //Restore the search view state
    if (savedInstanceState != null) {
      isSearchOpen = savedInstanceState.getBoolean(STATE_IS_SEARCH_OPEN);
      currentSearchText = savedInstanceState.getString(STATE_CURRENT_SEARCH_TEXT);
    } else {
      isSearchOpen = false;
      currentSearchText = null;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main, container, false);

    //View pager
    viewPager = view.findViewById(R.id.pager);
    viewPager.setAdapter(sectionsPagerAdapter);
    //Keep all the pages in memory
    viewPager.setOffscreenPageLimit(Integer.MAX_VALUE);

    //Tabs
    TabLayout slidingTabLayout = view.findViewById(R.id.sliding_tabs);
    slidingTabLayout.setupWithViewPager(viewPager);

    // The stored tab is restored before the page listener is added, so this first jump neither
    // rewrites last_tab nor logs a view; an unknown stored name falls back to position 0.
    viewPager.setCurrentItem(getTabPositionFromTagName(SharedPreferencesUtils.getString(SharedPreferencesUtils.LAST_MAIN_TAB, TAB_ALL_SOUNDS)));
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        //Store last tab in simple preferences
        String tagName = getTagNameFromTabPosition(position);
        // Persisting on every selection keeps last_tab current for the next onCreateView and for
        // the view logged in onResume.
        SharedPreferencesUtils.setString(SharedPreferencesUtils.LAST_MAIN_TAB, tagName);
        GoogleAnalyticsHelper.trackEnterView(getAnalyticsEventFromTagName(tagName));
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(STATE_IS_SEARCH_OPEN, isSearchOpen);
    outState.putString(STATE_CURRENT_SEARCH_TEXT, currentSearchText);
  }

  /**
   * Any name other than favorites maps to 0: favorites gives 1, and all_sounds or an unknown
   * string gives 0.
   */
  private int getTabPositionFromTagName(String tagName) {
    return (TAB_ALL_SOUNDS.equals(tagName)) ?
        0 :
        (TAB_FAVORITES.equals(tagName)) ?
            1 :
            0;
  }

  private String getAnalyticsEventFromTagName(String tagName) {
    // The prefix names the host activity, so a SelectActivity on the favorites tag gives Select
    // screen - Favorites tab.
    String prefix = (getActivity() instanceof SelectActivity) ? GoogleAnalyticsHelper.SCREEN_SELECT_SCREEN : (getActivity() instanceof SelectForWidgetActivity) ? GoogleAnalyticsHelper.SCREEN_SELECT_FOR_WIDGET_MAIN_SCREEN : GoogleAnalyticsHelper.SCREEN_MAIN_SCREEN;
    return (TAB_ALL_SOUNDS.equals(tagName)) ?
        prefix + GoogleAnalyticsHelper.TAB_ALL_SOUNDS :
        (TAB_FAVORITES.equals(tagName)) ?
            prefix + GoogleAnalyticsHelper.TAB_FAVORITES :
            prefix + GoogleAnalyticsHelper.TAB_ALL_SOUNDS;
  }

  /**
   * Inverse of getTabPositionFromTagName; any position other than 1 maps to all sounds.
   */
  private String getTagNameFromTabPosition(int position) {
    return (position == 1) ?
        TAB_FAVORITES :
        TAB_ALL_SOUNDS;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_search_collapsed:
        openSearch();
        break;
      // The posted flag is true when the favorites tab, position 1, is showing.
      case R.id.menu_random_sound:
        EventBus.getDefault().post(new EventPlayRandomSound(viewPager.getCurrentItem() == 1));
    }
    return super.onOptionsItemSelected(item);
  }

  private void openSearch() {
    // The flag is set before the menu is invalidated, so the rebuilt onCreateOptionsMenu sees
    // search as open and drops the random-sound item.
    isSearchOpen = true;
    getActivity().supportInvalidateOptionsMenu();
    EventBus.getDefault().post(new EventSearchViewExpanded(true));
  }

  private void closeSearch() {
    // Also clears the search text, so a later state save stores null.
    isSearchOpen = false;
    currentSearchText = null;
    getActivity().supportInvalidateOptionsMenu();
    EventBus.getDefault().post(new EventSearchViewExpanded(false));
  }

  @Override
  public void onResume() {
    super.onResume();
    GoogleAnalyticsHelper.trackEnterView(getAnalyticsEventFromTagName(SharedPreferencesUtils.getString(SharedPreferencesUtils.LAST_MAIN_TAB, TAB_ALL_SOUNDS)));
    // Registering in onResume and unregistering in onPause limits delivery to the visible period;
    // the sticky snackbar subscription also receives the latest snackbar event at registration, so
    // a state posted while paused is applied on resume.
    EventBus.getDefault().register(this);
    if (getActivity() instanceof MainActivity) {
      getActivity().setTitle(R.string.app_name_short);
    }
    else {
      getActivity().setTitle(R.string.title_select);
    }
  }

  @Override
  public void onPause() {
    EventBus.getDefault().unregister(this);
    GoogleAnalyticsHelper.trackExitView();
    // Removing the sticky display-settings event here keeps it from being redelivered to
    // subscribers that register later.
    EventBus.getDefault().removeStickyEvent(EventStickyDisplaySettingsChanged.class);
    super.onPause();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventCloseActionView event) {
    closeSearch();
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEvent(final EventShowHideSnackbar event) {
    // A show event builds a new indefinite snackbar titled with the sound's name, whose Stop
    // action stops playback and logs it; a hide event acts only when a snackbar is present.
    if (event.isShow()) {
      snackBar = Snackbar
          .make(getView().findViewById(R.id.snackbar_container), getString(event.getSound().getStringResourceId()), Snackbar.LENGTH_INDEFINITE)
          .setAction(R.string.button_stop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              SoundsPlayer.stopPlaying();
              GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_STOP_SOUND, GoogleAnalyticsHelper.EVENT_STOP_SOUND, event.getSound().getId());
            }
          })
          .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary_light));
      //Set a single line
      TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
      // Limits the snackbar text to one line so long sound names don't grow it.
      textView.setMaxLines(1);
      snackBar.show();
    } else if (snackBar != null) {
      snackBar.dismiss();
      snackBar = null;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_main, menu);
    //Random sounds are only available in the main activity
    if (isSearchOpen || !(getActivity() instanceof MainActivity)) {
     menu.removeItem(R.id.menu_random_sound);
    }
    // While searching, the search field stands where the search icon was.
    if (isSearchOpen) {
      menu.removeItem(R.id.menu_search_collapsed);
      setUpSearchView((SearchView) menu.findItem(R.id.menu_search).getActionView());
    } else {
      menu.removeItem(R.id.menu_search);
    }
  }

  /**
   * Typed text becomes the current search and refreshes the tabs; a submit is tracked, and the
   * close button closes the search.
   */
  private void setUpSearchView(final SearchView searchView) {
    searchView.setIconified(false);
    searchView.setQuery(currentSearchText, false);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_SEARCH_SOUND, getAnalyticsSearchType(), query);
        UiUtils.hideKeyboard(searchView);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        currentSearchText = newText;
        EventBus.getDefault().post(new EventRefreshSounds(null, false));
        return true;
      }
    });
    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override
      public boolean onClose() {
        EventBus.getDefault().post(new EventCloseActionView());
        return true;
      }
    });
  }

  private String getAnalyticsSearchType() {
    return (getActivity() instanceof SelectActivity) ? GoogleAnalyticsHelper.PARAM_SEARCH_FROM_SELECT :
                                                       (getActivity() instanceof SelectForWidgetActivity) ? GoogleAnalyticsHelper.PARAM_SEARCH_FROM_SELECT_FOR_WIDGET :
                                                                                                   GoogleAnalyticsHelper.PARAM_SEARCH_FROM_MAIN;
  }

  /**
   * Returns null when no search text is set, for example after closeSearch or on a fresh start.
   */
  public String getCurrentSearchQuery(){
    return currentSearchText;
  }
}
