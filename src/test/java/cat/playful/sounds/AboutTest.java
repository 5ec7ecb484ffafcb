/*
 * Drives the about screen from the main menu and checks its text and where each link leads. The
 * click helper taps a view, drains the main looper and returns the next started activity, so each
 * link is checked by the intent it launches. Links that nothing here can open start no activity
 * and leave a toast instead. The second test taps the big icon in two rounds of eight and reads
 * the private mediaPlayer field by reflection to check the hidden sound.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import cat.playful.sounds.ui.activities.AboutActivity;
import cat.playful.sounds.ui.activities.LicensesActivity;
import cat.playful.sounds.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AboutTest extends AppTestBase {

    private AboutActivity about;

    /**
     * Draining the looper first lets work posted by the click run. getNextStartedActivity also
     * removes the intent it returns, so each call sees only the launch from this click, or null if
     * the click started nothing.
     */
    private Intent click(int id) {
        about.findViewById(id).performClick();
        idle();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheAppAndOpensItsLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        // The about screen is built from the very intent the main menu started, so it receives
        // exactly what the main screen sent.
        about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("Playful Sounds 1.1", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.about_credits)).getText().toString().startsWith("Sounds\n"));

        // No installed activity resolves these two intents, so nothing starts and each tap's toast
        // text is checked instead.
        assertNull(click(R.id.check_other_apps));
        assertEquals("No app store is installed", ShadowToast.getTextOfLatestToast());
        assertNull(click(R.id.send_suggestion));
        assertEquals("No email app is installed", ShadowToast.getTextOfLatestToast());

        // Privacy policy and the developer credit both start ACTION_VIEW intents whose data is the
        // expected web address.
        Intent privacy = click(R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.studio.example/privacy", privacy.getDataString());
        assertEquals("http://www.studio.example/", click(R.id.about_developed_by).getDataString());

        // The licenses screen is built from the intent started by the licenses button. Its list
        // holds seven entries; row index 2 is greenDAO, and tapping that row's URL view starts a
        // VIEW intent for its project page.
        LicensesActivity licenses = Robolectric.buildActivity(LicensesActivity.class, click(R.id.about_opensource_licenses)).setup().get();
        RecyclerView list = licenses.findViewById(R.id.licenses_recycler_view);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("greenDAO", ((TextView) list.getChildAt(2).findViewById(R.id.license_name)).getText().toString());
        list.getChildAt(2).findViewById(R.id.license_url).performClick();
        Intent page = shadowOf(licenses).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://github.com/greenrobot/greenDAO", page.getDataString());
    }

    @Test
    public void theEasterEggNeedsSixteenTaps() {
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ImageView icon = about.findViewById(R.id.about_icon_big);
        // Eight taps are not enough: the toast says the egg is not here and the icon is still
        // drawn from icon_big.
        for (int i = 0; i < 8; i++) icon.performClick();
        assertEquals(about.getString(R.string.about_easter_egg_not_here), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_big, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Eight more taps, sixteen in all, switch the drawable and load the easter_egg raw sound
        // into the player. That player is a private field, hence the reflection.
        for (int i = 0; i < 8; i++) icon.performClick();
        assertEquals(R.drawable.icon_big_easter_egg, shadowOf(icon.getDrawable()).getCreatedFromResId());
        MediaPlayer player = ReflectionHelpers.getField(about, "mediaPlayer");
        assertEquals(R.raw.easter_egg, shadowOf(player).getSourceResId());
        // It still reports playing because AppTestBase gives every source a one-second length and
        // no simulated time has passed yet.
        assertTrue(player.isPlaying());
    }
}
