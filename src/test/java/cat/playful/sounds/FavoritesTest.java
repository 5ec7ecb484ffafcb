/*
 * Toggles a favorite from the all-sounds tab and then back from the favorites tab, checking the
 * database flag, the favorites list and its empty message after each step. Both tabs are child
 * fragments of the fragment in main_container.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cat.playful.sounds.ui.activities.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavoritesTest extends AppTestBase {

    /**
     * Index 0 is the all-sounds tab and 1 the favorites tab, following the child fragment
     * manager's order. The method is package-private so other tests can reuse it.
     */
    static List<Fragment> tabs(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager().getFragments();
    }

    @Test
    public void theHeartTogglesAFavoriteAndTheFavoritesTabFollows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View all = tabs(activity).get(0).getView();
        View favorites = tabs(activity).get(1).getView();
        RecyclerView favoritesList = favorites.findViewById(R.id.sounds_recycler_view);
        View empty = favorites.findViewById(R.id.sounds_empty_layout);
        // The favorites tab starts with its empty message showing, because no sound is a favorite
        // yet.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No favorites yet: tap a sound's heart to add it",
                ((TextView) empty.findViewById(R.id.sounds_empty_layout_text)).getText().toString());

        // Row 1 of the name-sorted all-sounds list is Cat, which is why the checks that follow are
        // about cat.
        View heart = ((RecyclerView) all.findViewById(R.id.sounds_recycler_view)).getChildAt(1).findViewById(R.id.sound_button_favorite);
        heart.performClick();
        idle();

        assertTrue(sound("cat").getFavorite());
        // The favorites tab updates without recreating the activity: the empty message hides and
        // exactly one row appears.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, favoritesList.getAdapter().getItemCount());
        assertEquals("Cat", ((TextView) favoritesList.getChildAt(0).findViewById(R.id.sound_button_text)).getText().toString());

        // Removing it from the favorites tab itself empties that tab.
        favoritesList.getChildAt(0).findViewById(R.id.sound_button_favorite).performClick();
        idle();
        assertFalse(sound("cat").getFavorite());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
