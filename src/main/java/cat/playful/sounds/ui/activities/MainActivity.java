/*
 * The launcher screen: shows MainFragment's tabs and, from its menu, the popular sounds and the
 * playlist in their place, the settings, the about screen and the donate dialog, whose purchase it
 * asks of the billing service.
 */
package cat.playful.sounds.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cat.playful.sounds.R;
import cat.playful.sounds.ui.fragments.DonateDialogFragment;
import cat.playful.sounds.ui.fragments.MainFragment;
import cat.playful.sounds.ui.fragments.PlaylistFragment;
import cat.playful.sounds.ui.fragments.PopularFragment;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;

public class MainActivity extends AppCompatActivity {

    /**
     * Product id that showIabPurchaseDialog asks of the billing service.
     */
    private static final String SKU_DONATION = "donation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores MainFragment by itself, so adding it again
        // would stack a second copy; the volume is also raised only on a fresh start, not after a
        // rotation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, new MainFragment()).commit();

            if (SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_MAX_VOLUME_ON_START, false)) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Sets the music stream to its maximum; flags 0 means the system shows no volume
                // panel for the change.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the tap; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_popular:
                showFragment(new PopularFragment());
                return true;
            case R.id.menu_playlist:
                showFragment(new PlaylistFragment());
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.menu_donate:
                // The dialog is added under its TAG in the activity's fragment manager.
                new DonateDialogFragment().show(getSupportFragmentManager(), DonateDialogFragment.TAG);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the fragment instead of the tabs; back returns to them.
     */
    private void showFragment(Fragment fragment) {
        // replace takes the tabs out of main_container, and addToBackStack lets back undo that;
        // choosing another menu entry stacks a further entry, so back then steps through them in
        // reverse.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Asks the billing service for the donation; only a completed purchase makes the user premium.
     */
    public void showIabPurchaseDialog() {
        GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_LAUNCH_PURCHASE);
        // The listener runs when the billing service reports how the purchase ended.
        new IabHelper(this).launchPurchaseFlow(this, SKU_DONATION, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result) {
                if (result.isSuccess()) {
                    // The premium flag is stored in shared preferences, so it lasts across
                    // restarts.
                    SharedPreferencesUtils.setBoolean(SharedPreferencesUtils.IS_PREMIUM, true);
                    GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_PURCHASE_COMPLETED);
                    Toast.makeText(MainActivity.this, R.string.donate_thanks, Toast.LENGTH_LONG).show();
                } else {
                    // The failure toast inserts the billing result's message into the
                    // donate_failed text.
                    Toast.makeText(MainActivity.this, getString(R.string.donate_failed, result.getMessage()), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
