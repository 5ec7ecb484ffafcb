/*
 * Prank mode: a tap anywhere plays the chosen sound, after a delay when asked. With hideScreen the
 * screen shows nothing, and with oneTime the activity ends once the sound has been played.
 */
package cat.playful.sounds.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.fragments.PrankModeDialogFragment;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;

public class PrankModeActivity extends AppCompatActivity {

    /**
     * Three seconds between the tap and the sound when the delay option is on.
     */
    private static final long DELAY_MILLIS = 3000;

    private Sound sound;
    private boolean delay;
    private boolean oneTime;
    /**
     * Created while the activity is built on the main thread, so posted runnables run on that
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * With oneTime the activity finishes right after starting the sound; the sound goes on,
     * because SoundsPlayer owns the player.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            SoundsPlayer.playSound(sound);
            GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_PLAY_SOUND, GoogleAnalyticsHelper.PARAM_FROM_PRANK_MODE, sound.getId());
            if (oneTime) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prank_mode);
        getSupportActionBar().hide();

        sound = (Sound) getIntent().getSerializableExtra(PrankModeDialogFragment.EXTRA_SOUND);
        delay = getIntent().getBooleanExtra("delay", false);
        oneTime = getIntent().getBooleanExtra("oneTime", false);
        // Only the content is hidden; the root stays visible to taps, so the blank screen still
        // plays the sound.
        if (getIntent().getBooleanExtra("hideScreen", false)) {
            findViewById(R.id.prankmode_content).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.prankmode_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing a pending run first means rapid taps restart the delay instead of
                // queueing several plays.
                handler.removeCallbacks(playRunnable);
                handler.postDelayed(playRunnable, delay ? DELAY_MILLIS : 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.trackEnterView(GoogleAnalyticsHelper.SCREEN_PRANK_MODE);
    }

    @Override
    protected void onPause() {
        GoogleAnalyticsHelper.trackExitView();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops a play that is still waiting for its delay, so the sound can't start after the
        // screen has gone.
        handler.removeCallbacks(playRunnable);
        super.onDestroy();
    }
}
