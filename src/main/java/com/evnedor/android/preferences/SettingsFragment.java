/*
 * Loads the settings screen from an XML resource and reacts to changes in the reminder
 * preferences. When reminders are turned off it stops the reminder service; otherwise it starts
 * that service with reschedule extras. The listener is built in onCreate, registered in onResume
 * and unregistered in onPause, so changes made while the fragment is paused get no reaction. Two
 * private helpers turn a set of day names into a schedule title and turn a format key into a
 * label.
 */
package com.evnedor.android.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.evnedor.android.R;
import com.evnedor.android.notifications.WordReminderService;

import java.util.HashSet;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Shared by onCreate, onResume and onPause; the same instance must be passed to unregister, or
     * the registration stays in place.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Changes to any other key are ignored.
                if(key.equals("reminders_enabled")
                        || key.equals("reminders_schedule")
                        || key.equals("reminders_show_from")
                        || key.equals("reminders_show_to")
                        || key.equals("reminders_per_day")) {
                    // The enabled flag is read whatever key changed, so editing the schedule while
                    // reminders are off keeps the service stopped rather than starting it.
                    Boolean value = sharedPreferences.getBoolean("reminders_enabled", false);
                    if (value == false) {
                        Intent remindersIntent = new Intent(getActivity(), WordReminderService.class);
                        getActivity().stopService(remindersIntent);
                    } else {
                        Intent rescheduleRemindersIntent = new Intent(getActivity(), WordReminderService.class);
                        rescheduleRemindersIntent.putExtra("from_activity", true);
                        rescheduleRemindersIntent.putExtra("reschedule", true);
                        getActivity().startService(rescheduleRemindersIntent);
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Registered here so the listener reacts only while the fragment is in the foreground.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private String getScheduleTitle(Object object) {
        // The cast assumes the stored value is a HashSet of lowercase English day names; other
        // entries are simply never matched.
        HashSet<String> preference = (HashSet<String>) object;

        preference.iterator();
        boolean allWeekdays = true;
        boolean weekdaysPresent = false;
        boolean allWeekend = true;
        boolean weekendPresent = false;
        // Indexes 0 to 4 are Monday to Friday and 5 to 6 are Saturday and Sunday; the loop below
        // relies on the split at 5.
        boolean[] days = {false, false, false, false, false, false, false};

        if (preference.contains("monday")) days[0] = true;
        if (preference.contains("tuesday")) days[1] = true;
        if (preference.contains("wednesday")) days[2] = true;
        if (preference.contains("thursday")) days[3] = true;
        if (preference.contains("friday")) days[4] = true;
        if (preference.contains("saturday")) days[5] = true;
        if (preference.contains("sunday")) days[6] = true;

        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                if (i < 5) {
                    weekdaysPresent = true;
                }
                if (i >= 5) {
                    weekendPresent = true;
                }
            }
            if (!days[i] && i < 5) {
                allWeekdays = false;
            }
            if (!days[i] && i >= 5) {
                allWeekend = false;
            }
        }

        String title = null;
        // The two checks at the end can override the some-days title. For example, {saturday,
        // sunday} gives weekendPresent and allWeekend with no weekday, so the weekends title is
        // used. {monday} leaves allWeekdays false, so it stays at some days, and all seven days
        // give everyday.
        if (!weekdaysPresent && !weekendPresent) {
            title = (String) getText(R.string.settings_schedule_option_never);
        } else if (allWeekdays && allWeekend) {
            title = (String) getText(R.string.settings_schedule_option_everyday);
        } else {
            if (weekdaysPresent && weekendPresent || weekdaysPresent && !allWeekdays || weekendPresent && !allWeekend) {
                title = (String) getText(R.string.settings_schedule_option_some_days);
            }
            if (allWeekdays && !weekendPresent) title = (String) getText(R.string.settings_schedule_option_weekdays);
            if (allWeekend && !weekdaysPresent) title = (String) getText(R.string.settings_schedule_option_weekends);
        }
        return title;
    }

    /**
     * Only the exact key "single_word" gets the first label; every other value gets the second.
     */
    private String getFormatTitle(String preference) {
        if (preference.equals("single_word")) {
            return "По одному";
        } else {
            return "Все сразу";
        }
    }
}
