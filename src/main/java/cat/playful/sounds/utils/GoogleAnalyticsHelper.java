/*
 * Sends analytics for the app through static methods. Events and screen views go to a Google
 * Analytics tracker that is created on first use. The latest event and screen are copied into
 * Crashlytics string keys, so they are attached to crash reports. Three boolean settings are
 * pushed to Firebase as user properties. The public constants are the category, action and label
 * strings that callers pass in. Screen tracking keeps currentView and previousView as shared
 * static state, so calls to enter, exit and return to a view must come in the order the screens
 * are shown.
 */
package cat.playful.sounds.utils;

import cat.playful.sounds.SoundsApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class GoogleAnalyticsHelper {

    /**
     * The tracker is created lazily by getTracker and reused for every later hit.
     */
    private static Tracker tracker;

    private static final String FIREBASE_PARAM_SHOW_AS_LIST = "show_as_list";
    private static final String FIREBASE_PARAM_MAX_VOLUME_ON_START = "max_volume_on_start";
    private static final String FIREBASE_PARAM_HIDE_IMAGES = "hide_images";

    /**
     * String.format with three booleans fills this in, for example "Hide: true / Delay: false /
     * Onetime: true".
     */
    public static final String PARAM_PRANK_MODE_PARAMETERS = "Hide: %b / Delay: %b / Onetime: %b";

    public static final String PARAM_SEARCH_FROM_MAIN = "From main screen";
    public static final String PARAM_SEARCH_FROM_SELECT = "From select screen";
    public static final String PARAM_SEARCH_FROM_SELECT_FOR_WIDGET = "From widget screen";

    public static final String PARAM_FROM_ALL_SOUNDS = "From all sounds";
    public static final String PARAM_FROM_FAVORITES = "From favorites";
    public static final String PARAM_FROM_PLAYLIST = "From playlist";
    public static final String PARAM_FROM_POPULAR = "From popular sounds";
    public static final String PARAM_FROM_WIDGET = "From widget";
    public static final String PARAM_FROM_RANDOM = "From random sound";
    public static final String PARAM_FROM_PRANK_MODE = "From prank mode";

    public static final String PARAM_METHOD_YOUTUBE = "Using YouTube";
    public static final String PARAM_METHOD_YOUTUBE_API = "Using YouTube API";
    public static final String PARAM_METHOD_BROWSER = "Using Browser";

    // Events
    public static final String EVENT_SHARE_PLAYLIST = "Share playlist";
    public static final String EVENT_SHARE_APP = "Share app";
    public static final String EVENT_REMOVE_WIDGET = "Remove widget";
    public static final String EVENT_ADD_WIDGET = "Add widget";
    public static final String EVENT_SET_ALARM = "Set as ringtone - Alarm";
    public static final String EVENT_SET_NOTIFICATION = "Set as ringtone - Notification";
    public static final String EVENT_SET_RINGTONE = "Set as ringtone - Phone";
    public static final String EVENT_SET_CONTACT = "Set as ringtone - Contact";
    public static final String EVENT_ADD_TO_PLAYLIST = "Add to playlist";
    public static final String EVENT_CLEAR_PLAYLIST = "Clear playlist";
    public static final String EVENT_PLAY_PLAYLIST = "Play playlist";
    public static final String EVENT_ADD_FAVORITE = "Add to favorites";
    public static final String EVENT_REMOVE_FAVORITE = "Remove from favorites";
    public static final String EVENT_PLAY_SOUND = "Play sound";
    public static final String EVENT_STOP_SOUND = "Stop playing";
    public static final String EVENT_SHARE = "Share sound";
    public static final String EVENT_SHARE_FROM_SELECT = "Share sound from select screen";
    public static final String EVENT_WATCH_VIDEO = "Watch video";
    public static final String EVENT_SEARCH_SOUND = "Search sound";
    public static final String EVENT_CHECK_OTHER_APPS = "Check other apps";
    public static final String EVENT_VISIT_PRIVACY_POLICY = "View privacy policy";
    public static final String EVENT_VISIT_DEVELOPER_WEBPAGE = "Visit developer web page";
    public static final String EVENT_VISIT_THIRD_PARTY_LIBRARY_WEBSITE = "Visit third-party library website";
    public static final String EVENT_ENTER_PRANK_MODE = "Enter Prank Mode";
    public static final String EVENT_LAUNCH_ERROR_SCREEN = "Launch error screen";
    public static final String EVENT_PURCHASE_COMPLETED = "Complete remove ads purchase";
    public static final String EVENT_LAUNCH_PURCHASE = "Launch remove ads purchase";
    public static final String EVENT_VIEW_EASTER_EGG = "Easter egg!";
    public static final String EVENT_RESTART_FROM_ERROR = "Restart from error screen";
    public static final String EVENT_SEND_SUGGESTION = "Send suggestion";

    // Screens
    public static final String SCREEN_MAIN_SCREEN = "Main screen - ";
    public static final String SCREEN_SELECT_SCREEN = "Select screen - ";
    public static final String SCREEN_HELP = "Help screen";
    public static final String SCREEN_ABOUT = "About screen";
    public static final String SCREEN_ERROR = "Error screen";
    public static final String SCREEN_PLAYLIST = "Playlist screen";
    public static final String SCREEN_SETTINGS = "Settings screen";
    public static final String SCREEN_PRANK_MODE = "Prank mode screen";
    public static final String SCREEN_PRANK_MODE_DIALOG = "Prank mode setup dialog screen";
    public static final String SCREEN_LICENSES = "Third-party licenses screen";
    public static final String SCREEN_DONATE = "Donate dialog screen";
    public static final String SCREEN_SELECT_FOR_WIDGET_MAIN_SCREEN = "Widget screen - ";
    public static final String SCREEN_POPULAR_SOUNDS = "Popular sounds screen";

    // Fragments
    public static final String TAB_ALL_SOUNDS = "All sounds tab";
    public static final String TAB_FAVORITES = "Favorites tab";

    /**
     * Only trackEnterView and trackPreviousView change these. previousView keeps the last distinct
     * screen, so trackPreviousView can return to it.
     */
    private static String previousView = null;
    private static String currentView = null;

    private static final String TAG = "GoogleAnalyticsHelper";

    private static Tracker getTracker() {
        // The tracker is created once, and advertising-id collection is turned on for that single
        // instance.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(SoundsApplication.getInstance());
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    /*
        Tracks an event with a specific category, action and label in GA and Crashlytics.
    */
    public static void trackEvent(String category, String action, String label) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category);

        // A null action falls back to the category, so the built event always has an action.
        if (action != null) {
            eventBuilder.setAction(action);
        } else {
            eventBuilder.setAction(category);
        }

        // With a null label, the event carries no label at all.
        if (label != null) eventBuilder.setLabel(label);

        // These Crashlytics keys store the arguments as they were passed, before the action
        // fallback above.
        Crashlytics.setString("last_event_category", category);
        Crashlytics.setString("last_event_action", action);
        Crashlytics.setString("last_event_label", label);

        getTracker().send(eventBuilder.build());
    }

    /*
        Tracks an event with a specific category, only sending the category as action too
         */
    public static void trackEvent(String category) {
        // The category is also passed as the action, so trackEvent("Share app") sends category and
        // action "Share app" with no label.
        trackEvent(category, category, null);
    }

    /*
        Tracks an event with a specific category and action in GA and Crashlytics.
     */
    public static void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    /**
     * previousView moves forward only when a non-null name differs from the current one. For
     * example, entering "A" and then "B" leaves previous "A" and current "B".
     */
    public static void trackEnterView(String screenName) {
        if (screenName != null && !screenName.equals(currentView)) {
            previousView = currentView;
        }

        // A null name always gets through, so every exit clears currentView. Entering the current
        // non-null name again does nothing, so no duplicate screen hit is sent.
        if (screenName == null || !  screenName.equals(currentView)) {
            currentView = screenName;
            getTracker().setScreenName(screenName);

            // A null name sets the tracker's screen name to null but sends no screen hit.
            if (screenName != null) {
                Crashlytics.setString("last_viewed_screen", screenName);
                getTracker().send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    public static void trackExitView() {
        // Exiting keeps previousView. After entering "A", then "B", then exiting, previous is
        // still "A".
        trackEnterView(null);
    }

    public static void trackPreviousView() {
        // previousView is cleared after this call, so a second call acts like trackExitView. If
        // previous is null, even the first call acts like an exit.
        trackEnterView(previousView);
        previousView = null;
    }

    /**
     * Each setting is sent as the string "true" or "false", and an unset setting counts as false.
     */
    public static void trackUserPropertiesToFirebase() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SoundsApplication.getInstance());
        firebaseAnalytics.setUserProperty(FIREBASE_PARAM_SHOW_AS_LIST, String.valueOf(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_SHOW_AS_LIST, false)));
        firebaseAnalytics.setUserProperty(FIREBASE_PARAM_MAX_VOLUME_ON_START, String.valueOf(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_MAX_VOLUME_ON_START, false)));
        firebaseAnalytics.setUserProperty(FIREBASE_PARAM_HIDE_IMAGES, String.valueOf(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.PREFERENCE_HIDE_IMAGES, false)));
    }
}
