/*
 * Shows three on/off preferences as switches, each backed by a boolean stored through
 * SharedPreferencesUtils under a string key. Each switch's checked-change listener writes its own
 * key. The two display-related listeners also post a sticky EventStickyDisplaySettingsChanged on
 * the default EventBus. onResume reloads every switch from storage with its listener detached.
 * Tapping a row toggles its switch, which runs the same listener.
 */
package cat.playful.sounds.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import cat.playful.sounds.R;
import cat.playful.sounds.events.EventStickyDisplaySettingsChanged;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends AppCompatActivity {

    private SwitchCompat maxVolumeOnStartSwitch;
    private SwitchCompat hideImagesSwitch;
    private SwitchCompat showAsListSwitch;

    /**
     * Kept in a field rather than passed inline so updatePreferences can detach and reattach this
     * same instance.
     */
    private CompoundButton.OnCheckedChangeListener maxVolumeOnStartSwitchListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferencesUtils.setBoolean(SharedPreferencesUtils.PREFERENCE_MAX_VOLUME_ON_START, isChecked);
                }
            };

    /**
     * A sticky post stays held by EventBus after delivery, so a subscriber that registers after
     * this change still receives the latest event.
     */
    private CompoundButton.OnCheckedChangeListener hideImagesSwitchListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    EventBus.getDefault().postSticky(new EventStickyDisplaySettingsChanged());
                    SharedPreferencesUtils.setBoolean(SharedPreferencesUtils.PREFERENCE_HIDE_IMAGES, isChecked);
                }
            };

    private CompoundButton.OnCheckedChangeListener showAsListSwitchListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    EventBus.getDefault().postSticky(new EventStickyDisplaySettingsChanged());
                    SharedPreferencesUtils.setBoolean(SharedPreferencesUtils.PREFERENCE_SHOW_AS_LIST, isChecked);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        setTitle(R.string.title_settings);
        // The up arrow's press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.menu_drawer_close);

        maxVolumeOnStartSwitch = findViewById(R.id.settings_max_volume_on_start_switch);
        hideImagesSwitch = findViewById(R.id.settings_hide_images_switch);
        showAsListSwitch = findViewById(R.id.settings_show_as_list_switch);

        // toggle() flips the checked state and so fires the switch's listener, making a tap
        // anywhere on the row equal to a tap on the switch.
        findViewById(R.id.settings_max_volume_on_start_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxVolumeOnStartSwitch.toggle();
            }
        });

        findViewById(R.id.settings_show_images_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImagesSwitch.toggle();
            }
        });

        findViewById(R.id.settings_show_as_list_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAsListSwitch.toggle();
            }
        });

        // onResume always follows onCreate, so the values shown come from updatePreferences, which
        // detaches these listeners before loading and then reattaches them.
        maxVolumeOnStartSwitch.setOnCheckedChangeListener(maxVolumeOnStartSwitchListener);
        hideImagesSwitch.setOnCheckedChangeListener(hideImagesSwitchListener);
        showAsListSwitch.setOnCheckedChangeListener(showAsListSwitchListener);

        // The hide-images row is removed from the layout, so its switch can't be seen or toggled
        // by a row tap, though updatePreferences still loads its stored value.
        findViewById(R.id.settings_show_images_layout).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Google Analytics
        GoogleAnalyticsHelper.trackEnterView(GoogleAnalyticsHelper.SCREEN_SETTINGS);

        // Reloading on every resume brings the switches back in line with the stored values after
        // the screen returns from the background.
        updatePreferences();
    }

    @Override
    protected void onPause() {
        // Google Analytics
        GoogleAnalyticsHelper.trackExitView();

        // Flush all user properties
        GoogleAnalyticsHelper.trackUserPropertiesToFirebase();

        super.onPause();
    }

    /**
     * setChecked fires an attached listener whenever the state changes. Without detaching, each
     * reload would rewrite the same values and post display-change events the user never caused.
     * Keys not yet stored read as false.
     */
    private void updatePreferences() {
        // Clear listeners before updating
        maxVolumeOnStartSwitch.setOnCheckedChangeListener(null);
        hideImagesSwitch.setOnCheckedChangeListener(null);
        showAsListSwitch.setOnCheckedChangeListener(null);

        // Set values
        maxVolumeOnStartSwitch.setChecked(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_MAX_VOLUME_ON_START, false));
        hideImagesSwitch.setChecked(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_HIDE_IMAGES, false));
        showAsListSwitch.setChecked(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_SHOW_AS_LIST, false));

        // Set listeners after updating
        maxVolumeOnStartSwitch.setOnCheckedChangeListener(maxVolumeOnStartSwitchListener);
        hideImagesSwitch.setOnCheckedChangeListener(hideImagesSwitchListener);
        showAsListSwitch.setOnCheckedChangeListener(showAsListSwitchListener);
    }

    // Menu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the up arrow is handled here: it acts like Back and returns true to mark the item
        // consumed. Every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
