/*
 * Draws a home-screen widget for one sound per widget id and plays that sound when the widget is
 * tapped. Each widget id is linked to a sound id in a private SharedPreferences file.
 * saveSoundIdPreference writes that link. updateAppWidget reads it and shows exactly one of three
 * root layouts: loading, error or main. A tap sends a "click" broadcast back to this class, and
 * onReceive plays the sound and saves its new play count. onDeleted removes the link and records
 * the removal.
 */
package cat.playful.sounds.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;
import cat.playful.sounds.utils.UiUtils;

public class SoundWidget extends AppWidgetProvider {

    private static final String EXTRA_APPWIDGETID = "appWidgetId";
    private static final String EXTRA_SOUND = "sound";
    /**
     * This is the action set on each widget's tap PendingIntent, and the only action onReceive
     * acts on.
     */
    private static final String ACTION_CLICK = "click";
    /**
     * The per-widget key is PREF_PREFIX_KEY + id + PREF_ATTR_SOUND_ID, so widget id 7 uses
     * "appwidget_7_sound_id" in this file.
     */
    private static final String PREFS_NAME = "widgets_sound";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_ATTR_SOUND_ID = "_sound_id";

    @Override
    public void onEnabled(Context context) {
        // Do nothing
    }

    @Override
    public void onDisabled(Context context) {
        // Do nothing
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is redrawn on its own, and an empty array redraws nothing.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // For each deleted id, its stored sound link is removed and one removal event is tracked.
        for (int appWidgetId : appWidgetIds) {
            deletePreferences(context, appWidgetId);
            GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_REMOVE_WIDGET);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still sorts the standard widget broadcasts into onUpdate and onDeleted,
        // so this call must stay before the custom handling.
        super.onReceive(context, intent);

        // Actions other than ACTION_CLICK fall through, so they get only the base-class handling
        // above.
        switch (intent.getAction()) {
            case ACTION_CLICK:
                // The Sound arrives as a serialized copy from when the widget was last drawn, so
                // its stored row is read again before the play count is saved.
                playSound(DatabaseHelper.getHelper().getDaoSession().getSoundDao().load(((Sound) intent.getSerializableExtra(EXTRA_SOUND)).getId()));
                break;
        }
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A null result means no sound has been saved for this widget yet, so the loading layout
        // is shown.
        String soundId = loadSoundIdPreference(context, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_sound);
        if (soundId != null) {

            Sound sound = DatabaseHelper.getHelper().getDaoSession().getSoundDao().load(soundId);

            // A sound id is saved but no row matches it, so the error layout replaces both the
            // loading and main layouts.
            if (sound == null) {
                views.setViewVisibility(R.id.widget_root_loading_layout, View.GONE);
                views.setViewVisibility(R.id.widget_root_main_layout, View.GONE);
                views.setViewVisibility(R.id.widget_root_error_layout, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_root_loading_layout, View.GONE);
                views.setViewVisibility(R.id.widget_root_main_layout, View.VISIBLE);
                views.setViewVisibility(R.id.widget_root_error_layout, View.GONE);

                views.setTextViewText(R.id.widget_sound_button_text, context.getString(sound.getStringResourceId()));
                views.setImageViewResource(R.id.widget_sound_button_image, sound.getImageResourceId());
                // The tap intent carries the Sound object as it is at draw time, so a redraw is
                // needed before a tap sees a different sound.
                views.setOnClickPendingIntent(R.id.widget_root_main_layout, getPendingSelfIntent(context, ACTION_CLICK, appWidgetId, sound));

                // When the hide-images setting is on, the placeholder drawable is passed instead
                // of the sound's image; the setting defaults to off.
                if (SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_HIDE_IMAGES, false)) {
                    UiUtils.setCircledImageForRemoteImageView(context, views, R.drawable.placeholder_image);
                } else {
                    UiUtils.setCircledImageForRemoteImageView(context, views, sound.getImageResourceId());
                }

                UiUtils.setBackgroundColorForRemoteImageViewBorder(context, views, sound);
            }
        } else {
            // This is the state before a sound id has been saved for this widget.
            views.setViewVisibility(R.id.widget_root_loading_layout, View.VISIBLE);
            views.setViewVisibility(R.id.widget_root_main_layout, View.GONE);
            views.setViewVisibility(R.id.widget_root_error_layout, View.GONE);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private void playSound(Sound sound) {
        SoundsPlayer.playSound(sound);

        // The play count goes up by one and the whole row is written back, so the load in
        // onReceive decides which stored fields are kept.
        sound.setNumberOfPlays(sound.getNumberOfPlays() + 1L);
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);
        GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_PLAY_SOUND, GoogleAnalyticsHelper.PARAM_FROM_WIDGET, sound.getId());
    }

    private static PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId, Sound sound) {
        Intent intent = new Intent(context, SoundWidget.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_APPWIDGETID, appWidgetId);
        intent.putExtra(EXTRA_SOUND, sound);

        // The widget id is used as the request code, so each widget gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so after a redraw a tap
        // carries the latest sound.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void saveSoundIdPreference(Context context, int appWidgetId, String soundId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId + PREF_ATTR_SOUND_ID, soundId);
        // apply() writes to disk in the background, while the in-memory value is readable at once
        // by loadSoundIdPreference.
        prefs.apply();
    }

    private static String loadSoundIdPreference(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This returns null when the key is absent, and updateAppWidget treats null as the loading
        // state.
        return prefs.getString(PREF_PREFIX_KEY + appWidgetId + PREF_ATTR_SOUND_ID, null);
    }

    private static void deletePreferences(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Only this widget's key is removed, and the links of other widgets in the same file stay.
        prefs.remove(PREF_PREFIX_KEY + appWidgetId + PREF_ATTR_SOUND_ID);
        prefs.apply();
    }
}
