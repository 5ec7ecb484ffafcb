/*
 * Starts the app in its host, Robolectric: SoundsApplication, then MainActivity as the launcher
 * intent opens it. Prints what the main screen shows and writes it to target/start-screen.png.
 *
 * Run: mvn test -Dtest=StartApp
 */
package cat.playful.sounds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cat.playful.sounds.ui.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * NATIVE graphics mode makes Canvas drawing produce actual pixels, and the PNG written at the end
 * depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host's part: every sound file plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource dataSource) -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        // ACTION_MAIN with CATEGORY_LAUNCHER matches a home-screen launch, so the activity
        // receives the intent it would get on a device.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cat.playful.sounds", MainActivity.class.getName());
        // setup() moves the activity through create, start, post-create and resume and makes it
        // visible, so its views are laid out before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Draining the main looper runs work posted during setup before the tabs and rows are
        // printed.
        ShadowLooper.idleMainLooper();

        System.out.println("Title: " + activity.getTitle());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        RecyclerView list = activity.findViewById(R.id.sounds_recycler_view);
        // Only rows the RecyclerView has laid out as children are printed, which need not be every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("Sound: " + ((TextView) row.findViewById(R.id.sound_button_text)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height; ARGB_8888 keeps full colour
        // plus alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws. The target folder must
        // already exist, because FileOutputStream does not create folders.
        try (FileOutputStream output = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screen written to target/start-screen.png");
    }
}
