/*
 * Checks that a GET_CONTENT request for audio resolves to SelectActivity and that a row's play
 * icon previews the sound. It also checks that tapping the row returns a content URI with a read
 * grant, whose bytes equal the bundled raw file.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.ui.activities.SelectActivity;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SelectTest extends AppTestBase {

    @Test
    public void anotherAppGetsAReadableCopyOfThePickedSound() throws Exception {
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE);
        // Resolving through the package manager proves that the manifest declares an intent filter
        // matching this request.
        assertEquals(SelectActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0).activityInfo.name);

        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class, request).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.sounds_recycler_view);
        // Row 1 holds the cat, as the byte comparison with sound_cat below shows. On this screen
        // its menu slot shows a play icon.
        ImageView play = list.getChildAt(1).findViewById(R.id.sound_button_menu);
        assertEquals(R.drawable.ic_vector_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(SoundsPlayer.isPlaying());

        // Tapping the row body, not the icon, picks the sound and sets the activity result.
        list.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("content", result.getData().getScheme());
        // The read grant is what allows the requesting app to open the returned content URI.
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream sent = activity.getContentResolver().openInputStream(result.getData());
             InputStream raw = activity.getResources().openRawResource(R.raw.sound_cat)) {
            // The copy served through the content resolver must equal the raw resource byte for
            // byte.
            assertArrayEquals(raw.readAllBytes(), sent.readAllBytes());
        }
    }
}
