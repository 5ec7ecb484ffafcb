/*
 * Drives the main activity's popular-sounds screen through Robolectric, once with a local
 * popularity server running and once with nothing listening. openPopular selects the popular menu
 * item and flushes the fragment transactions. It then stores the container fragment's view in
 * screen, waits for the loading layout to disappear and returns the error layout, whose visibility
 * each test asserts. The first test starts a separate JVM process that serves the sounds and waits
 * until its port accepts connections before opening the screen.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cat.playful.sounds.ui.activities.MainActivity;

import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class PopularTest extends AppTestBase {

    /**
     * Root view of the fragment in main_container, set by openPopular; the recycler view is looked
     * up in it only after that call.
     */
    private View screen;

    private View openPopular() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_popular));
        // Until the pending transactions run, the fragment is not attached, and findFragmentById
        // would return null.
        activity.getSupportFragmentManager().executePendingTransactions();
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        View loading = screen.findViewById(R.id.sounds_loading_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Polls up to 200 times at 50 ms intervals, about 10 seconds, and leaves the loop early
        // once loading is no longer visible.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        return screen.findViewById(R.id.sounds_error_layout);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void popularSoundsListsTheServersSoundsInItsOrderWithTheirPopularity() throws Exception {
        // Runs the server source file directly with the current JVM's java launcher. Its output is
        // discarded, so a full pipe cannot block the process.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/popular-server/PopularSoundsServer.java")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
        try {
            boolean up = false;
            // Up to 300 connection attempts 100 ms apart, roughly 30 seconds. A connection that
            // succeeds is closed at once and only marks the server as up.
            for (int i = 0; i < 300 && !up; i++) {
                try (Socket socket = new Socket("localhost", 8765)) {
                    up = true;
                } catch (java.io.IOException notYet) {
                    Thread.sleep(100);
                }
            }
            assertTrue(up);

            assertEquals(View.GONE, openPopular().getVisibility());
            RecyclerView list = screen.findViewById(R.id.sounds_recycler_view);
            assertEquals(View.VISIBLE, list.getVisibility());
            // The rows must arrive in this order with these labels, from "15 M plays" down to "42
            // plays".
            String[][] expected = {{"¡Hola, qué tal!", "15 M plays"}, {"Cat", "1.3 M plays"}, {"Dog", "2 K plays"}, {"Drum roll", "42 plays"}};
            assertEquals(expected.length, list.getAdapter().getItemCount());
            for (int i = 0; i < expected.length; i++) {
                View row = list.getChildAt(i);
                assertEquals(expected[i][0], text(row, R.id.sound_button_text));
                assertEquals(expected[i][1], text(row, R.id.sound_button_popularity));
            }
        } finally {
            // Calls destroy and then waitFor, so the server process has exited and released its
            // port before the next test runs.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void serverDownShowsTheErrorLayout() throws Exception {
        // With no server on the port, loading ends in the error layout and the list stays hidden.
        assertEquals(View.VISIBLE, openPopular().getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sounds_recycler_view).getVisibility());
    }
}
