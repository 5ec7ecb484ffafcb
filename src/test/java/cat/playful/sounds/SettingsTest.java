/*
 * Goes from the main activity to settings, toggles three preferences and comes back, checking that
 * each is stored and that the main list is rebuilt with them. The main activity is paused and
 * stopped before settings starts, and restarted only after settings is destroyed. The new layout
 * must therefore come from that restart.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.activities.SettingsActivity;
import cat.playful.sounds.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestBase {

    @Test
    public void switchesAreStoredAndTheOpenListsAreLaidOutAgain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
        // Settings is started from the exact intent the main activity fired, so any extras it adds
        // arrive as they would on a device.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();

        // Two settings are toggled by clicking their whole rows and one by clicking the switch
        // itself; all three must end up true.
        settings.get().findViewById(R.id.settings_show_as_list_layout).performClick();
        settings.get().findViewById(R.id.settings_max_volume_on_start_layout).performClick();
        settings.get().findViewById(R.id.settings_hide_images_switch).performClick();
        assertTrue(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_SHOW_AS_LIST, false));
        assertTrue(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_MAX_VOLUME_ON_START, false));
        assertTrue(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_HIDE_IMAGES, false));
        settings.pause().stop().destroy();

        // The main activity has to pick up the changed preferences during restart and resume.
        main.restart().resume();
        idle();
        RecyclerView list = main.get().findViewById(R.id.sounds_recycler_view);
        // The show-as-list setting swaps the grid for a LinearLayoutManager.
        assertEquals(LinearLayoutManager.class, list.getLayoutManager().getClass());
        ImageView catImage = list.getChildAt(1).findViewById(R.id.sound_button_image);
        // With hide images on, row 1 (the cat) shows the placeholder drawable instead of its own
        // picture.
        assertEquals(R.drawable.placeholder_image, shadowOf(catImage.getDrawable()).getCreatedFromResId());
    }
}
