package com.evnedor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.push.landings.LandingSaleActivity;
import com.evnedor.android.subscription.SmsPaymentDialog;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The subscription. The purchase screen and its buy button (the store leaves it unpaid),
 * the trial that runs out after three study days, the prolong dialog of the expired account, the
 * SMS payment hint of the sale landing, and a purchase the test pays for that the app restores.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionTest {

    @Test
    public void trialRunsOutThenAPaidPurchaseIsRestored() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        // The purchase screens wobble their seek bar for ever: frames are run by the test only.
        ShadowChoreographer.setPaused(true);
        assertTrue(SubscriptionManager.isSubscriptionActive(main));

        // The purchase screen: the trial's days, and a purchase that the store leaves unpaid.
        main.findViewById(R.id.subscription_bar).performClick();
        // drawn, so that the drawer closes
        AppRunner.runFrames(main, 500);
        assertTrue(AppRunner.visibleTexts(main).contains("3 days left"));
        // A finger drags the plan slider from its middle to its left end: the month is shown.
        View screen = main.getSubscriptionFragment().getView(), slider = screen.findViewById(R.id.seekbar);
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        float y = at[1] + slider.getHeight() / 2f;
        FlowUser.screen = main;
        // The drag runs from the slider's centre to one pixel inside its left edge. For example,
        // at = {40, 900} with width 400 drags x from 240 to 41 at a constant y.
        FlowUser.drag(main.getWindow().getDecorView(), at[0] + slider.getWidth() / 2f, y, at[0] + 1, y);
        assertEquals("Month", ((TextView) screen.findViewById(R.id.subscription_name)).getText().toString());
        AppRunner.screenshot(main, new File("target/subscription-month.png"));
        main.findViewById(R.id.purchase_button).performClick();
        // With the choreographer paused, only these frames move the purchase flow on.
        frames(100);
        AppRunner.answerBuyIntent(main);
        frames(100);
        // An unpaid purchase leaves the daily trial type in place.
        assertEquals(SubscriptionManager.SUBSCRIPTION_TYPE_DAILY, SubscriptionManager.getSubscriptionType(main));
        assertFalse(SubscriptionHelper.hasPurchasedSubscription(main));

        // The sale landing: a cancelled purchase there offers paying by SMS.
        Activity landing = AppRunner.start(LandingSaleActivity.class, new Intent(main, LandingSaleActivity.class));
        frames(100);
        landing.findViewById(R.id.prolong_unlim).performClick();
        frames(100);
        AppRunner.answerBuyIntent(landing);
        frames(300);
        SmsPaymentDialog sms = (SmsPaymentDialog) landing.getFragmentManager().findFragmentByTag("");
        assertTrue(sms.getDialog().isShowing());
        assertEquals("Узнать как", ((TextView) sms.getDialog().findViewById(R.id.learn_how)).getText().toString());

        // Three study days on three dates; on the fourth the trial has run out.
        for (int day = 1; day <= 3; day++) {
            studyToday(main);
            dayPasses(main);
            main = (EvneDorActivity) AppRunner.launch();
            frames(300);
        }
        assertEquals(4, Assistant.getStudyDayNumber(main));
        assertFalse(SubscriptionManager.isSubscriptionActive(main));

        // The expired account offers to prolong: the dialog's purchase is left unpaid too.
        main.findViewById(R.id.account_bar).performClick();
        frames(500);
        View extend = main.findViewById(R.id.extend_button);
        assertTrue(extend.isShown());
        extend.performClick();
        frames(500);
        assertTrue(main.getAccountFragment().prolongDialog.getDialog().isShowing());
        AppRunner.screenshot(main, new File("target/prolong.png"));

        // Paid in the store: the next start restores the unlimited subscription from billing.
        BillingServiceStandIn.recordPurchase(SubscriptionManager.SKU_SUBSCRIPTION_UNLIMITED, "inapp");
        main = (EvneDorActivity) AppRunner.launch();
        frames(300);
        assertEquals(SubscriptionManager.SUBSCRIPTION_TYPE_UNLIM, SubscriptionManager.getSubscriptionType(main));
        assertTrue(SubscriptionManager.isSubscriptionActive(main));
        // The server has it too: its subscription info, which the app fetches, runs for a century.
        for (int i = 0; i < 100 && SubscriptionManager.getExpirationTime(main) < Assistant.getDateAsInt() + 10000; i++)
            frames(100);
        assertTrue(SubscriptionManager.getExpirationTime(main) > Assistant.getDateAsInt() + 10000);
        main.findViewById(R.id.subscription_bar).performClick();
        frames(500);
        AppRunner.screenshot(main, new File("target/subscription.png"));
        assertTrue(AppRunner.visibleTexts(main).contains("Your subscription is unlimited"));
        assertFalse(AppRunner.visibleTexts(main).contains("Your subscription has ended"));
    }

    /** Runs the display for the given time a frame at a time (the choreographer is paused). */
    static void frames(long millis) {
        // Steps are 16 ms, about one frame at 60 Hz, and a partial step is rounded up. For
        // example, 100 ms runs 7 steps, which is 112 ms.
        for (long time = 0; time < millis; time += 16)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /** The user studies today: ten words of the current list are scheduled, as picking them does. */
    static void studyToday(Context context) {
        int list = SettingsManager.getCurrentBaseListId(context);
        for (Integer wordPairId : EvneDorApplication.getCacheLayer().getRandomWordPairIds(list, null, 10))
            EvneDorApplication.getCacheLayer().scheduleWordPairForToday(wordPairId, list, context);
    }

    /**
     * A day passes: the dates the app has stored move one day back, so that today is the next day
     * for it (the JVM's clock is the real one).
     */
    static void dayPasses(Context context) {
        shift(context.getSharedPreferences("date_info", 0), "lastWordUpdateDate");
        shift(context.getSharedPreferences("subscription_info", 0), "expiration_time", "last_trial_extension_sending_date");
        SharedPreferences sessions = context.getSharedPreferences("sessions_info", 0);
        shift(sessions, "first_launch_date_int");
        // This date is a long in milliseconds. 86 400 000 ms is 24 hours.
        sessions.edit().putLong("first_launch_date", sessions.getLong("first_launch_date", 0) - 86400000L).commit();
        SQLiteDatabase db = EvneDorApplication.getCacheLayer().getWritableDatabase();
        // Day dates use the app's int date form, so each row is shifted through dayBefore, one row
        // at a time.
        Cursor days = db.rawQuery("SELECT dayId, date FROM Day", new String[0]);
        while (days.moveToNext())
            db.execSQL("UPDATE Day SET date = ? WHERE dayId = ?", new Object[]{dayBefore(days.getInt(1)), days.getInt(0)});
        days.close();
        // Lap dates are in seconds, and 86 400 s is one day. Zero means unset and is left as it
        // is.
        db.execSQL("UPDATE Lap SET startDate = startDate - 86400 WHERE startDate != 0");
        db.execSQL("UPDATE Lap SET finishDate = finishDate - 86400 WHERE finishDate != 0");
    }

    static void shift(SharedPreferences prefs, String... dateKeys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : dateKeys)
            if (prefs.getInt(key, 0) != 0)
                editor.putInt(key, dayBefore(prefs.getInt(key, 0)));
        // commit writes synchronously, so the relaunch that follows reads the shifted values.
        editor.commit();
    }

    static int dayBefore(int date) {
        // Calendar.DATE with -1 gives one calendar day earlier, in the app's int date form.
        return Assistant.getDateAsInt(date, Calendar.DATE, -1);
    }
}
