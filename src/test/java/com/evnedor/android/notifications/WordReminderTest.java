/*
 * Checks that the reminder alarm's interval, the notification it posts and whether it posts
 * anything at all follow the reminder settings, and that SettingsManager derives the reminder
 * window and delay from the stored preferences. The first test fixes the clock, picks ten words,
 * changes preferences on the settings screen and fires the scheduled alarm after each change;
 * alarm asserts a single alarm aimed at WordReminderService. The second test calls SettingsManager
 * directly with times built by at, first on the default preferences and then with a window that
 * crosses midnight.
 */
package com.evnedor.android.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.text.format.Time;

import com.evnedor.android.AppRunner;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.R;
import com.evnedor.android.preferences.SettingsActivity;
import com.evnedor.android.preferences.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Word reminders scheduled and shown as the reminder settings say. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordReminderTest {

    @Test
    public void remindersFollowTheSettingsAndShowTodaysWords() throws Exception {
        // The phone's clock shows today, 12:30.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        // Fixing the clock at 12:30 puts now inside both the default window and the shortened one
        // that ends at 15:00, so every alarm fired below falls within reminder hours.
        SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());

        EvneDorActivity main = AppRunner.firstLaunch();
        for (int i = 0; i < 10; i++)
            AppRunner.click(main, R.id.pick_word_button);
        // The interval checked next is the window in milliseconds divided by 11 and then by 2 in
        // long arithmetic: 36000000 / 11 = 3272727, halved to 1636363.
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // 10:00 to 20:00 split for 10 words and 2 reminders a day.
        assertEquals(36000000L / 11 / 2, alarm(alarms).getIntervalMs());

        // Settings: reminders until 15:00 reschedule the alarm.
        Activity settings = AppRunner.click(main, R.id.settings_button);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) fragment.findPreference("reminders_show_to")).setValue("15:00");
        AppRunner.follow(settings);
        // With the end moved to 15:00 the window is 18000000 ms, so 18000000 / 11 = 1636363,
        // halved to 818181.
        assertEquals(18000000L / 11 / 2, alarm(alarms).getIntervalMs());

        // The alarm shows a word of today with its translation; a tap opens the app.
        Notification note = deliver(alarms, main);
        // The notification is compared against the first word of study day 1.
        Word first = EvneDorApplication.getCacheLayer().getWordsForStudyDay(1).get(0);
        assertEquals(first.original, note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(first.mainTranslation, note.extras.getString(Notification.EXTRA_TEXT));
        note.contentIntent.send();
        assertEquals(EvneDorActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Days: with today unticked the next alarm shows nothing; ticked again, a reminder shows.
        MultiSelectListPreference days = (MultiSelectListPreference) fragment.findPreference("reminders_schedule");
        Set<String> everyDay = new HashSet<>(days.getValues()), otherDays = new HashSet<>(everyDay);
        // Maps Calendar's Sunday=1 to Saturday=7 onto a Monday-first index, so Monday 2 gives (2 +
        // 5) % 7 = 0 and Sunday 1 gives 6, and only today's entry value is removed.
        otherDays.remove(days.getEntryValues()[(noon.get(Calendar.DAY_OF_WEEK) + 5) % 7].toString());
        days.setValues(otherDays);
        // Each preference change is followed by AppRunner.follow before the next alarm is fired.
        AppRunner.follow(settings);
        assertEquals(null, deliver(alarms, main));
        // Restoring the saved full set of days must bring back a reminder for the same word.
        days.setValues(everyDay);
        AppRunner.follow(settings);
        assertEquals(first.original, deliver(alarms, main).extras.getString(Notification.EXTRA_TITLE));

        // Reminders off: the next alarm shows nothing.
        ((CheckBoxPreference) fragment.findPreference("reminders_enabled")).setChecked(false);
        AppRunner.follow(settings);
        assertEquals(null, deliver(alarms, main));
    }

    /**
     * Fails unless exactly one alarm is scheduled and its PendingIntent targets
     * WordReminderService, then returns that alarm.
     */
    static ShadowAlarmManager.ScheduledAlarm alarm(AlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(WordReminderService.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        return scheduled.get(0);
    }

    /** Fires the reminder alarm; the notification it posts, or null. */
    static Notification deliver(AlarmManager alarms, Activity activity) throws PendingIntent.CanceledException {
        android.app.NotificationManager notifier = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared first, so an empty list after firing means this alarm
        // posted nothing.
        notifier.cancelAll();
        // Sends the first scheduled alarm's PendingIntent, then AppRunner.follow runs before the
        // notifications are read.
        shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
        AppRunner.follow(activity);
        List<Notification> shown = shadowOf(notifier).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void theReminderWindowAndDelayComeFromTheSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // The default delay is the same 10:00 to 20:00 split as the alarm interval, 1636363 ms.
        assertEquals(1636363, SettingsManager.getNotificationsDelay(context));
        assertFalse(SettingsManager.canShowNotificationsNow(context, at(9, 59)));
        assertFalse("the window's start is outside", SettingsManager.canShowNotificationsNow(context, at(10, 0)));
        assertTrue(SettingsManager.canShowNotificationsNow(context, at(10, 1)));
        assertTrue(SettingsManager.canShowNotificationsNow(context, at(19, 59)));
        // Both ends of the window are excluded: 10:00 and 20:00 give false, while 10:01 and 19:59
        // give true.
        assertFalse(SettingsManager.canShowNotificationsNow(context, at(20, 0)));

        // Writes the bounds straight into the default preferences file, so SettingsManager reads
        // them without going through the settings screen.
        context.getSharedPreferences("com.evnedor.android_preferences", 0).edit()
                .putString("reminders_show_from", "22:00").putString("reminders_show_to", "8:00").commit();
        assertEquals("a window over midnight has no delay", -1, SettingsManager.getNotificationsDelay(context));
        // Even 23:00, inside the 22:00 to 8:00 span, is not a time to show reminders.
        assertFalse(SettingsManager.canShowNotificationsNow(context, at(23, 0)));
    }

    /**
     * Builds a Time on one fixed day with zero seconds, so only the hour and minute change between
     * calls; Time.set takes second, minute, hour, day, month and year in that order.
     */
    static Time at(int hour, int minute) {
        Time time = new Time();
        time.set(0, minute, hour, 12, 5, 2024);
        return time;
    }
}
