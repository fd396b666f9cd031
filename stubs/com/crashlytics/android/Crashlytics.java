// Stand-in for the Crashlytics crash reporter; there is no crash reporting service here.
package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in: writes what would be sent with a crash report to the Android log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
