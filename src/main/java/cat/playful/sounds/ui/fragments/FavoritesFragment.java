/*
 * Favorites tab that loads only favorite sounds, passing true as the second SoundsObtainer
 * argument, and adjusts the shared empty-state layout after the base class has set up its layout
 * state.
 */
package cat.playful.sounds.ui.fragments;

import android.widget.ImageView;
import android.widget.TextView;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsObtainer;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.fragments.abstracts.SoundsFragment;

import java.util.List;

public class FavoritesFragment extends SoundsFragment {
  @Override
  protected void setLayoutState() {
    super.setLayoutState();
    // With no sounds and a null query it shows the favorite icon and a no-favorites message; in
    // every other case, including an empty search result, it shows the search icon and the
    // no-results text.
    if (sounds.isEmpty() &&
        (getCurrentSearchQuery() == null)) { //only if there is no search query
      ((ImageView) soundsEmptyLayout.findViewById(R.id.sounds_empty_layout_image)).setImageResource(R.drawable.ic_vector_favorite_on);
      ((TextView) soundsEmptyLayout.findViewById(R.id.sounds_empty_layout_text)).setText(R.string.no_favorites_found);
    }
    else {
      ((ImageView) soundsEmptyLayout.findViewById(R.id.sounds_empty_layout_image)).setImageResource(R.drawable.ic_vector_search);
      ((TextView) soundsEmptyLayout.findViewById(R.id.sounds_empty_layout_text)).setText(R.string.app_search_no_results_found);
    }
  }

  @Override
  protected List<Sound> getSounds(String searchQuery) {
    return SoundsObtainer.getSounds(searchQuery, true);
  }
}
