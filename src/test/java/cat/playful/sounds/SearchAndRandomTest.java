/*
 * Checks the main screen's search and random-sound menu items against the seeded sound catalogue.
 * The search test marks hola as a favourite, opens the collapsed search item and finds the
 * SearchView anywhere in the decor tree. It then types queries and counts adapter items in the All
 * sounds tab (index 0) and the Favorites tab (index 1). The random test makes dog a favourite,
 * moves the pager to Favorites and expects the played sound's name in the snackbar.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SearchAndRandomTest extends AppTestBase {

    /**
     * Searches the view tree depth-first and returns the first SearchView it meets, or null if
     * there is none under view.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * tab is the pager position, 0 for all sounds and 1 for favorites. The count comes from the
     * adapter, not from laid-out children.
     */
    private static int listed(MainActivity activity, int tab) {
        return ((RecyclerView) FavoritesTest.tabs(activity).get(tab).getView().findViewById(R.id.sounds_recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void searchFiltersBothTabsIgnoringAccentsAndPunctuation() {
        Sound hola = sound("hola");
        hola.setFavorite(true);
        // The favourite flag is stored before the activity starts, so the Favorites tab loads it
        // on creation.
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(hola);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        shadowOf(activity).clickMenuItem(R.id.menu_search_collapsed);
        idle();
        SearchView searchView = findSearchView(activity.getWindow().getDecorView());
        // "HOLA que-tal" must match "¡Hola, qué tal!", so matching has to ignore case, the accent
        // on é and punctuation such as ¡ , ! and -.
        searchView.setQuery("HOLA que-tal", false);
        idle();
        assertEquals(1, listed(activity, 0));
        assertEquals(1, listed(activity, 1));
        RecyclerView all = FavoritesTest.tabs(activity).get(0).getView().findViewById(R.id.sounds_recycler_view);
        assertEquals("¡Hola, qué tal!", ((TextView) all.getChildAt(0).findViewById(R.id.sound_button_text)).getText().toString());

        // The query is submitted here, and the log assertion below expects a Tracker hit with the
        // Search sound category and the From main screen action.
        searchView.setQuery("meow", true);
        idle();
        assertEquals(1, listed(activity, 0));
        View favoritesEmpty = FavoritesTest.tabs(activity).get(1).getView().findViewById(R.id.sounds_empty_layout);
        assertEquals(View.VISIBLE, favoritesEmpty.getVisibility());
        // No favourite matches "meow", so the Favorites tab shows its empty layout with the
        // search-specific message, not the plain empty text.
        assertEquals("No sounds match your search", ((TextView) favoritesEmpty.findViewById(R.id.sounds_empty_layout_text)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("&ec=Search sound") && log.msg.contains("&ea=From main screen")));

        // Clearing the query and tapping close must restore the full lists: all 6 sounds and the
        // single favourite.
        searchView.setQuery("", false);
        searchView.findViewById(R.id.search_close_btn).performClick();
        idle();
        assertEquals(6, listed(activity, 0));
        assertEquals(1, listed(activity, 1));
    }

    @Test
    public void randomSoundPlaysASoundOfTheCurrentTab() {
        Sound dog = sound("dog");
        dog.setFavorite(true);
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(dog);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);

        // The pager is on Favorites and dog is the only favourite, so the random pick can only be
        // Dog.
        shadowOf(activity).clickMenuItem(R.id.menu_random_sound);
        idle();

        assertTrue(SoundsPlayer.isPlaying());
        TextView snackbarText = activity.findViewById(R.id.snackbar_container).findViewById(R.id.snackbar_text);
        assertEquals("Dog", snackbarText.getText().toString());
    }
}
