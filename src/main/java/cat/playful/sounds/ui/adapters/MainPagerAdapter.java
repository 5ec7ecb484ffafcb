/*
 * The main screen's two tabs: all sounds at position 0 and favorites at 1.
 */
package cat.playful.sounds.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cat.playful.sounds.R;
import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.ui.fragments.AllSoundsFragment;
import cat.playful.sounds.ui.fragments.FavoritesFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

  public MainPagerAdapter(FragmentManager fragmentManager) {
    super(fragmentManager);
  }

  @Override
  public Fragment getItem(int position) {
    // Any position other than 1 gives the all-sounds tab; the pager asks only for positions below
    // getCount, so 0 and 1.
    return (position == 1) ? new FavoritesFragment() : new AllSoundsFragment();
  }

  @Override
  public int getCount() {
    return 2;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Titles come from the application instance, so the adapter needs no context of its own.
    return SoundsApplication.getInstance().getString((position == 1) ? R.string.tab_favorites : R.string.tab_all_sounds);
  }
}
