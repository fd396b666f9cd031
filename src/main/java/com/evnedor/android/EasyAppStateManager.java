package com.evnedor.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;

import com.crashlytics.android.Crashlytics;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.FlurryAnalyticsEvents;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.managers.AuthManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.push.PushAssistant;
import com.evnedor.android.views.EasySlidingMenu;

/**
 * App-wide state: which screen the main container shows, the start-up steps, and the crash
 * reporter's log and keys.
 */
public class EasyAppStateManager {

    /**
     * True while a language pair is being parsed into the database; sync waits meanwhile.
     */
    public static volatile boolean LANGUAGE_PAIR_PARSING_IN_PROGRESS = false;

    /**
     * The screens of the main container; the ordinal is kept in the activity's saved state.
     */
    public enum EasyFragmentName {
        /**
         * Screens are saved by ordinal, so inserting or reordering constants changes which screen
         * a saved state restores; add new ones at the end.
         */
        MAIN, ACCOUNT, SUBSCRIPTION, LEADERBOARD, LANGUAGES, BRAINBOOST, ACHIEVEMENTS
    }

    /**
     * Static, so it outlives the activity for as long as the process lives.
     */
    private static EasyFragmentName sCurrentFragment;

    /**
     * Null until a screen has been set.
     */
    public static EasyFragmentName getCurrentFragment() {
        return sCurrentFragment;
    }

    public static void setCurrentFragment(EasyFragmentName fragmentName, Fragment fragment, EasySlidingMenu slidingMenu) {
        setCurrentFragment(fragmentName, fragment, slidingMenu, false);
    }

    /**
     * Records the screen now in R.id.fragment_main and marks its entry in the side menu. The
     * callers run the fragment transaction themselves (the side menu, EvneDorActivity,
     * SubscriptionManager) or leave it to the FragmentManager's own restore, so the fragment is
     * only named here in the crash log. restoring is true when an already current screen is
     * applied again (activity start); otherwise the "Opened ..." event of the screen is sent.
     */
    public static void setCurrentFragment(EasyFragmentName fragmentName, Fragment fragment, EasySlidingMenu slidingMenu, boolean restoring) {
        // A null name changes nothing: the current screen, the menu mark and analytics stay as
        // they are.
        if (fragmentName == null) {
            return;
        }
        sCurrentFragment = fragmentName;
        // Gives e.g. "Screen: MAIN" when no fragment is passed, with the fragment's simple class
        // name in parentheses otherwise.
        log("Screen: " + fragmentName + (fragment != null ? " (" + fragment.getClass().getSimpleName() + ")" : ""));

        if (slidingMenu != null) {
            slidingMenu.setFragment(fragmentName);
        }

        if (!restoring) {
            String event = getOpenedEvent(fragmentName);
            if (event != null) {
                Analytics.event(event, EvneDorApplication.app);
            }
        }
    }

    /**
     * LANGUAGES and BRAINBOOST fall to default and send no "Opened" event.
     */
    private static String getOpenedEvent(EasyFragmentName fragmentName) {
        switch (fragmentName) {
            case MAIN:
                return FlurryAnalyticsEvents.Navigation.EVENT_OPENED_MAIN_SECTION;
            case ACCOUNT:
                return FlurryAnalyticsEvents.Navigation.EVENT_ACCOUNT_OPENED;
            case SUBSCRIPTION:
                return FlurryAnalyticsEvents.Navigation.EVENT_OPENED_SUBSCRIPTION;
            case LEADERBOARD:
                return FlurryAnalyticsEvents.Navigation.EVEN_OPENED_LEADERBOARD;
            case ACHIEVEMENTS:
                return FlurryAnalyticsEvents.Navigation.EVENT_OPENED_ACHIEVEMENTS;
            default:
                return null;
        }
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet() {
        // The mask keeps only the size bits; the size constants rise from small to xlarge, so ">=
        // LARGE" takes in xlarge and an undefined size (0) counts as a phone.
        int size = EvneDorApplication.app.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Start-up of the main screen: records the launched version, makes sure a (temporary)
     * account exists and the install is registered, and registers for push messages.
     */
    public static void initializeApp(Activity activity) {
        SettingsManager.addLaunchedVersion(activity, Assistant.getAppVersionCode(activity));
        AuthManager.checkTempAccount(activity);
        // Push registration needs a SpiceActivity; any other activity skips it.
        if (activity instanceof SpiceActivity) {
            PushAssistant.gcmRegistration((SpiceActivity) activity);
        }
    }

    /**
     * Puts the state a crash report should show into the crash reporter's keys.
     */
    public static void captureAppState(Activity activity) {
        Crashlytics.setString("activity", activity.getClass().getSimpleName());
        // Before any screen is set this records the text "null".
        Crashlytics.setString("screen", String.valueOf(sCurrentFragment));
        Crashlytics.setString("user_id", String.valueOf(UserInfo.getId(activity)));
        Crashlytics.setString("language_pair_id", String.valueOf(LanguagesManager.getCurrentLanguagePairId()));
        Crashlytics.setString("current_day", String.valueOf(FlowManager.getCurrentDay()));
    }

    public static void addCrashlyticsFlowInfo(FlowManager flowManager) {
        // Writes the same "current_day" key as captureAppState, so the later call wins.
        Crashlytics.setString("current_day", String.valueOf(FlowManager.getCurrentDay()));
        Crashlytics.setString("days_count", String.valueOf(flowManager.getDaysCount()));
    }

    public static void sendCrashlyticsReport(Throwable throwable) {
        sendCrashlyticsReport(throwable, true);
    }

    /**
     * context may be null.
     */
    public static void sendCrashlyticsReport(Throwable throwable, Context context) {
        if (context != null) {
            Crashlytics.setString("context", context.getClass().getSimpleName());
        }
        sendCrashlyticsReport(throwable, true);
    }

    /**
     * printStackTrace false is for callers that have already logged the throwable.
     */
    public static void sendCrashlyticsReport(Throwable throwable, boolean printStackTrace) {
        if (printStackTrace) {
            throwable.printStackTrace();
        }
        Crashlytics.logException(throwable);
    }

    public static void log(String message) {
        Crashlytics.log(message);
    }

    /**
     * report true also sends the message as a non-fatal report.
     */
    public static void log(String tag, String message, Context context, boolean report) {
        // The log line and the report's message are the same text, e.g. tag "Sync" and message
        // "timeout" give "Sync: timeout" in both.
        log(tag + ": " + message);
        if (report) {
            sendCrashlyticsReport(new Exception(tag + ": " + message), context);
        }
    }

    public static void log(Exception exception, Context context) {
        // Only the exception's toString goes to the crash log; no report is sent and context is
        // not read.
        log(exception.toString());
    }
}
