/*
 * Configures a new home-screen widget: the sound tabs in selection mode, and the picked sound stored
 * for the widget id the launcher gave, which is then drawn.
 */
package cat.playful.sounds.ui.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cat.playful.sounds.R;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.fragments.MainFragment;
import cat.playful.sounds.ui.widgets.SoundWidget;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;

public class SelectForWidgetActivity extends AppCompatActivity {

    private int appWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Leaving without a pick cancels the widget.
        setResult(Activity.RESULT_CANCELED);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, new MainFragment()).commit();
        }
    }

    public void setResultForSelection(Sound sound) {
        SoundWidget.saveSoundIdPreference(this, appWidgetId, sound.getId());
        SoundWidget.updateAppWidget(this, AppWidgetManager.getInstance(this), appWidgetId);
        GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_ADD_WIDGET, GoogleAnalyticsHelper.EVENT_ADD_WIDGET, sound.getId());

        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
