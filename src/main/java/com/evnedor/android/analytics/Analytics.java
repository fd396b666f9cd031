package com.evnedor.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evnedor.android.inner.Assistant;
import com.evnedor.android.sync.EventManager;

/**
 * Event facade for the product analytics whose names are in FlurryAnalyticsEvents. There is no
 * analytics SDK behind it here: the events are written to the Android log (tag "Analytics"); the
 * short internal codes of easyEvent also go to EventManager.analyticsEvent. Mixpanel, Adjust and
 * Facebook events are sent by their own callers.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static final String PREFERENCES_FIELD_FIRST_LAUNCH_SENT = "first_launch_sent";

    public static void event(String event, Context context) {
        // Only logged; context is not read.
        Log.i(TAG, event);
    }

    /**
     * The suffix is appended as is, so callers start it with a space: ("Register done", " vk")
     * gives "Register done vk".
     */
    public static void event(String event, String suffix, Context context) {
        // Plain concatenation with no separator added.
        event(event + suffix, context);
    }

    public static void event(String event, FlurryAnalyticsEvents.Source source, Context context) {
        // The space goes in here, e.g. event "Register done" with a source string "vk" gives
        // "Register done vk".
        event(event, " " + FlurryAnalyticsEvents.getSourceString(source), context);
    }

    /**
     * Short internal codes such as "AUD" or "TEST1".
     */
    public static void easyEvent(String event, Context context) {
        // Sent to EventManager as well as logged.
        EventManager.analyticsEvent(event);
        event(event, context);
    }

    /**
     * Sends "First launch" once per install; called on every start of the main screen.
     */
    public static void firstLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FlurryAnalyticsEvents.SHARED_PREFERENCES_ANALYTICS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(PREFERENCES_FIELD_FIRST_LAUNCH_SENT, false)) {
            // The flag is written before the event; commit writes it synchronously, so a second
            // start never sends it again.
            prefs.edit().putBoolean(PREFERENCES_FIELD_FIRST_LAUNCH_SENT, true).commit();
            event(MixPanelAnalytics.EVENT_FIRST_LAUNCH, context);
        }
    }

    public static void startActivity(Activity activity) {
        Log.i(TAG, "session start: " + activity.getClass().getSimpleName());
    }

    public static void stopActivity(Activity activity) {
        Log.i(TAG, "session end: " + activity.getClass().getSimpleName());
    }

    /**
     * Sends "Day N" once per study day, keeping the last day sent in the analytics preferences.
     */
    public static void eventNewDay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FlurryAnalyticsEvents.SHARED_PREFERENCES_ANALYTICS, Context.MODE_PRIVATE);
        int dayNumber = Assistant.getStudyDayNumber(context);
        // Any change sends, a lower day number included; since 0 is the default, day 0 itself is
        // never sent.
        if (prefs.getInt(FlurryAnalyticsEvents.PREFERENCES_FIELD_LAST_DAY_NUMBER, 0) != dayNumber) {
            prefs.edit().putInt(FlurryAnalyticsEvents.PREFERENCES_FIELD_LAST_DAY_NUMBER, dayNumber).commit();
            // Day 3 gives "Day 3".
            event("Day", " " + dayNumber, context);
        }
    }

    public static class Purchase {

        public static void eventShownPurchase(Context context) {
            event(FlurryAnalyticsEvents.Purchase.EVENT_PURCHASE_SCREEN_SHOWN, context);
        }

        /**
         * type is one of the FlurryAnalyticsEvents.Purchase.SUBSCRIPTION_TYPE_* labels, e.g.
         * "Purchase clicked Month subscription".
         */
        public static void clickedPurchaseSubscription(Context context, String type) {
            // The prefix plus " " and the type, e.g. "Purchase clicked" with "Month subscription"
            // gives "Purchase clicked Month subscription".
            event(FlurryAnalyticsEvents.Purchase.CLICKED_PURCHASE_SUBSCRIPTION_PREFIX, " " + type, context);
        }

        public static void purchasedSubscription(Context context, String type) {
            event(FlurryAnalyticsEvents.Purchase.SUBSCRIPTION_PURCHASED, " " + type, context);
        }
    }
}
