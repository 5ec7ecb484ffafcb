package cat.playful.sounds;

import android.app.Application;

import cat.playful.sounds.utils.MigrationUtils;

/**
 * Keeps the single instance that the helpers use as their context, and brings the stored data up
 * to date with the bundled catalogue before any screen opens.
 */
public class SoundsApplication extends Application {

    private static SoundsApplication instance;

    public static SoundsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MigrationUtils.migrate();
    }
}
