/*
 * Lists the third-party libraries the app ships, each with its copyright, licence and web page.
 */
package cat.playful.sounds.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cat.playful.sounds.R;
import cat.playful.sounds.beans.License;
import cat.playful.sounds.ui.adapters.LicensesAdapter;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;

import java.util.Arrays;

public class LicensesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses);
        setTitle(R.string.title_licenses);

        // The Apache 2.0 text is read once and shared by every entry except the last, which takes
        // the MIT text.
        String apache = getString(R.string.license_apache_2);
        RecyclerView recyclerView = findViewById(R.id.licenses_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows appear in the order of this list, and Arrays.asList makes the list fixed in size,
        // so the entries are set only here.
        recyclerView.setAdapter(new LicensesAdapter(Arrays.asList(
                new License("Android Support Library", "Copyright (C) The Android Open Source Project", apache, "https://developer.android.com/topic/libraries/support-library"),
                new License("RecyclerView-FastScroll", "Copyright (C) Tim Malseed", apache, "https://github.com/timusus/RecyclerView-FastScroll"),
                new License("greenDAO", "Copyright (C) greenrobot", apache, "https://github.com/greenrobot/greenDAO"),
                new License("EventBus", "Copyright (C) greenrobot", apache, "https://github.com/greenrobot/EventBus"),
                new License("Gson", "Copyright (C) Google Inc.", apache, "https://github.com/google/gson"),
                new License("OkHttp", "Copyright (C) Square, Inc.", apache, "https://github.com/square/okhttp"),
                new License("mp3agic", "Copyright (C) Michael Patricios", getString(R.string.license_mit), "https://github.com/mpatric/mp3agic"))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking starts on every resume, not only on creation, so coming back from another app
        // counts as a new visit; onPause closes it.
        GoogleAnalyticsHelper.trackEnterView(GoogleAnalyticsHelper.SCREEN_LICENSES);
    }

    @Override
    protected void onPause() {
        // The exit is tracked before super.onPause, mirroring onResume, which tracks after super,
        // so the tracked span lies inside the resumed state.
        GoogleAnalyticsHelper.trackExitView();
        super.onPause();
    }
}
