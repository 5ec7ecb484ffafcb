/*
 * Tab listing every sound that matches the search query, passing false as the second
 * SoundsObtainer argument where FavoritesFragment passes true.
 */
package cat.playful.sounds.ui.fragments;

import cat.playful.sounds.data.SoundsObtainer;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.fragments.abstracts.SoundsFragment;

import java.util.List;

public class AllSoundsFragment extends SoundsFragment {

  @Override
  protected List<Sound> getSounds(String searchQuery) {
    return SoundsObtainer.getSounds(searchQuery, false);
  }
}
