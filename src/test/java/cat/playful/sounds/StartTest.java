/*
 * Launches the main activity from a launcher intent and checks the state after a first start. Six
 * sounds must be loaded with their video URLs, the title and both tab labels shown, and the first
 * tab selected. The second test sets the last-tab and max-volume preferences before launch. It
 * then expects the Favorites page and the music stream at full volume.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    private MainActivity launch() {
        // A MAIN intent with the LAUNCHER category, so the activity starts as it would from the
        // home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    @Test
    public void startLoadsTheCatalogueAndShowsBothTabs() {
        MainActivity activity = launch();

        // The six-sound catalogue is also the unfiltered count that SearchAndRandomTest expects.
        assertEquals(6, cat.playful.sounds.database.DatabaseHelper.getHelper().getDaoSession().getSoundDao().count());
        assertEquals("https://video.example/cat", sound("cat").getVideoUrl());
        assertEquals("Sounds", activity.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals("All sounds", tabs.getTabAt(0).getText().toString());
        assertEquals("Favorites", tabs.getTabAt(1).getText().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void startRestoresTheLastTabAndRaisesTheVolume() {
        // Both preferences are written before launch, since the activity has to read them while
        // starting.
        SharedPreferencesUtils.setString(SharedPreferencesUtils.LAST_MAIN_TAB, SharedPreferencesUtils.TAB_FAVORITES);
        SharedPreferencesUtils.setBoolean(SharedPreferencesUtils.PREFERENCE_MAX_VOLUME_ON_START, true);

        MainActivity activity = launch();

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The music stream can equal its maximum here only if the activity raised it during start.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
