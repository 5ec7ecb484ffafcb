/*
 * Checks the order and contents of the main list's rows, and that tapping a row plays the sound,
 * raises its stored play count and shows a snackbar whose action stops playback. A second test
 * lets simulated time run past the one-second length set in AppTestBase and checks that playback
 * ends without any tap.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class BrowseAndPlayTest extends AppTestBase {

    @Test
    public void tappingASoundPlaysItCountsItAndOffersStop() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.sounds_recycler_view);

        // Sorted by name, the extra sound last.
        String[] expected = {"Bell", "Cat", "Dog", "¡Hola, qué tal!", "Rooster", "Drum roll"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) list.getChildAt(i).findViewById(R.id.sound_button_text)).getText().toString());
        }
        // Cat's row shows the video button and Dog's row hides it, so the button's visibility
        // differs from row to row.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.sound_button_video).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.sound_button_video).getVisibility());

        // The count is read from the database before the tap, so the plus-one check proves exactly
        // one increment for one tap.
        long plays = sound("dog").getNumberOfPlays();
        list.getChildAt(2).performClick();
        idle();

        assertTrue(SoundsPlayer.isPlaying());
        assertEquals(plays + 1, sound("dog").getNumberOfPlays());
        // The snackbar is looked up inside snackbar_container. Its text is the played sound's
        // name, and its action button is what stops the player.
        View snackbarContainer = activity.findViewById(R.id.snackbar_container);
        TextView snackbarText = snackbarContainer.findViewById(R.id.snackbar_text);
        assertNotNull(snackbarText);
        assertEquals("Dog", snackbarText.getText().toString());

        snackbarContainer.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertFalse(SoundsPlayer.isPlaying());
    }

    @Test
    public void theSoundsEndStopsThePlayer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.sounds_recycler_view);
        list.getChildAt(0).performClick();
        assertTrue(SoundsPlayer.isPlaying());

        // Two seconds is more than the one-second media length, so the completion fires and the
        // player stops. Without moving the clock forward, the player would still report playing.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(SoundsPlayer.isPlaying());
    }
}
