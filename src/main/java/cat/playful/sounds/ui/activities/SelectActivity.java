/*
 * Answers another app's request for audio: the sound tabs in selection mode, and the picked
 * sound's audio file handed back as a content URI the caller may read.
 */
package cat.playful.sounds.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cat.playful.sounds.R;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.fragments.MainFragment;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;
import cat.playful.sounds.utils.ResourceUtils;

import java.io.IOException;

public class SelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the main screen, so MainFragment goes into the same main_container.
        setContentView(R.layout.activity_main);

        // After recreation the fragment manager restores MainFragment, so it is added only on the
        // first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, new MainFragment()).commit();
        }
    }

    /**
     * Called from the sound list when a sound is picked. The read grant on the result lets the
     * calling app open the content URI. If the file can't be prepared, a toast shows and the
     * activity stays open for another pick.
     */
    public void setResultForSelection(Sound sound) {
        try {
            Intent result = new Intent();
            result.setData(ResourceUtils.getSoundContentUri(this, sound));
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(Activity.RESULT_OK, result);
            GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_SHARE_FROM_SELECT, GoogleAnalyticsHelper.EVENT_SHARE_FROM_SELECT, sound.getId());
            finish();
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
        }
    }
}
