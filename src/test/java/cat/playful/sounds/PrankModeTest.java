/*
 * Starts the prank-mode activity with an intent that carries the cat sound and three boolean
 * flags. It then taps the root view and checks playback and whether the activity finishes. With
 * every flag off, the content stays visible, a tap plays the sound and the activity stays open.
 * With all three flags on, the content is hidden, playback starts later and the activity ends.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.ui.activities.PrankModeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class PrankModeTest extends AppTestBase {

    /**
     * These extra keys are the same ones the sound menu puts on the prank intent, as SoundMenuTest
     * checks.
     */
    private PrankModeActivity start(boolean hideScreen, boolean delay, boolean oneTime) {
        Intent intent = new Intent().putExtra("sound", sound("cat"))
                .putExtra("hideScreen", hideScreen).putExtra("delay", delay).putExtra("oneTime", oneTime);
        return Robolectric.buildActivity(PrankModeActivity.class, intent).setup().get();
    }

    @Test
    public void aTapPlaysTheSoundEveryTime() {
        PrankModeActivity activity = start(false, false, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prankmode_content).getVisibility());

        activity.findViewById(R.id.prankmode_root).performClick();
        idle();
        assertTrue(SoundsPlayer.isPlaying());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hiddenDelayedOneTimePrankPlaysLaterThenEnds() {
        PrankModeActivity activity = start(true, true, true);
        // Setting hideScreen makes the content invisible while keeping it in the layout, so the
        // root view still takes the tap.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prankmode_content).getVisibility());

        activity.findViewById(R.id.prankmode_root).performClick();
        // After 2 seconds of main-looper time the delayed sound has not started. One more second,
        // 3 in all, and it is playing and the one-time option has finished the activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(SoundsPlayer.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(SoundsPlayer.isPlaying());
        assertTrue(activity.isFinishing());
    }
}
