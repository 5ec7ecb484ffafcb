/*
 * Stand-in for Crashlytics, which no registry here serves: each key that a crash report would
 * carry is logged instead.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + "=" + value);
    }
}
