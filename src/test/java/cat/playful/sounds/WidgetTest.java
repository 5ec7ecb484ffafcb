/*
 * Covers a sound widget from configuration to deletion: picking a sound, drawing it, playing on
 * tap, showing an error for a missing sound and dropping its saved choice. Widgets are created
 * through Robolectric's shadow AppWidgetManager. broadcast sends widget actions straight to
 * SoundWidget, with the widget id in both the single and the array extra.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.activities.SelectForWidgetActivity;
import cat.playful.sounds.ui.widgets.SoundWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the widget manager for the application context; it creates widgets and renders
     * their views so tests can inspect them.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    private void broadcast(String action, int id) {
        // The explicit component means only SoundWidget receives the broadcast. The id goes under
        // both EXTRA_APPWIDGET_IDS and EXTRA_APPWIDGET_ID.
        context.sendBroadcast(new Intent(action).setComponent(new ComponentName(context, SoundWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
    }

    @Test
    public void aPickedSoundIsDrawnAndPlayedByTheWidget() throws Exception {
        // Creating the widget yields the id that the configure intent carries and that the result
        // must echo.
        int id = widgets.createWidget(SoundWidget.class, R.layout.widget_sound);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        SelectForWidgetActivity activity = Robolectric.buildActivity(SelectForWidgetActivity.class, configure).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.sounds_recycler_view);
        // In this picker, row 2 (the dog) shows a play icon in its menu slot.
        assertEquals(R.drawable.ic_vector_play, shadowOf(((ImageView) list.getChildAt(2).findViewById(R.id.sound_button_menu)).getDrawable()).getCreatedFromResId());

        list.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A configure activity returns the widget id with RESULT_OK; this result is what keeps the
        // new widget on the home screen.
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        View widget = widgets.getViewFor(id);
        assertEquals("Dog", ((TextView) widget.findViewById(R.id.widget_sound_button_text)).getText().toString());
        assertNotNull(((ImageView) widget.findViewById(R.id.widget_sound_button_image)).getDrawable());

        // The tap comes to a new process, after the sound was played and made a favorite.
        setStatic(DatabaseHelper.class, "instance", null);
        // The stored dog changes after the widget was drawn, to favourite with 5 plays, so the
        // tap's effect on stored data can be seen.
        Sound dog = sound("dog");
        dog.setFavorite(true);
        dog.setNumberOfPlays(5);
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(dog);
        // The tap must play the sound and count from the stored row: plays go from 5 to 6 and the
        // favourite flag stays true.
        widget.findViewById(R.id.widget_root_main_layout).performClick();
        idle();
        assertTrue(SoundsPlayer.isPlaying());
        assertEquals(6, sound("dog").getNumberOfPlays());
        assertTrue(sound("dog").getFavorite());

        broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
        // Deleting the widget removes its "appwidget_<id>_sound_id" key from the widgets_sound
        // preferences.
        assertFalse(context.getSharedPreferences("widgets_sound", 0).contains("appwidget_" + id + "_sound_id"));
    }

    @Test
    public void aWidgetWhoseSoundIsGoneShowsItsError() {
        int id = widgets.createWidget(SoundWidget.class, R.layout.widget_sound);
        // Points the widget at an id with no sound row, so the update broadcast must draw the
        // error layout.
        SoundWidget.saveSoundIdPreference(context, id, "removed");
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_root_error_layout).getVisibility());
    }
}
