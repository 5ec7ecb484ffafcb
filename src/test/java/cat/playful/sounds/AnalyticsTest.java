/*
 * Checks that a screen view, a played sound and three user properties reach the log under the
 * Tracker and FirebaseAnalytics tags. Messages are matched against fragments rather than whole
 * lines, so field order and extra fields do not matter.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends AppTestBase {

    /**
     * A log matches only when its message contains every part, in any order. With no parts, any
     * log under the tag matches; with no logs under the tag, the result is false.
     */
    private static boolean logged(String tag, String... parts) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> {
            for (String part : parts) {
                if (!log.msg.contains(part)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void eventsScreensAndUserPropertiesReachTheStandIns() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((RecyclerView) activity.findViewById(R.id.sounds_recycler_view)).getChildAt(0).performClick();
        // The settings activity is created, resumed and then paused before the logs are read. The
        // three user properties are expected with the value false.
        Robolectric.buildActivity(SettingsActivity.class).setup().pause();

        assertTrue(logged("Tracker", "&t=screenview", "&cd=Main screen - All sounds tab"));
        assertTrue(logged("Tracker", "&t=event", "&ec=Play sound", "&ea=From all sounds", "&el=bell"));
        assertTrue(logged("Tracker", "&t=screenview", "&cd=Settings screen"));
        assertTrue(logged("FirebaseAnalytics", "show_as_list=false"));
        assertTrue(logged("FirebaseAnalytics", "max_volume_on_start=false"));
        assertTrue(logged("FirebaseAnalytics", "hide_images=false"));
    }
}
