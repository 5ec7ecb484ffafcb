/*
 * Opens donate from the main menu and confirms the dialog. With the billing service unavailable in
 * this run, the test checks that the dialog closes, a toast reports the failure and the premium
 * flag stays false.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DonateTest extends AppTestBase {

    @Test
    public void anUnpaidDonationIsToldAndLeavesTheUserNotPremium() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_donate));
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals("The donation was not completed: Billing service unavailable", ShadowToast.getTextOfLatestToast());
        // The default of false also covers a key that was never written, so this holds whether the
        // flag was stored as false or not stored at all.
        assertFalse(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.IS_PREMIUM, false));
    }
}
