/*
 * Keeps a repeating wake-up alarm that restarts this service, and on each alarm delivery posts at
 * most one vocabulary notification: a card for one word of the current study day, a
 * lapsed-subscription notice, or a new-words prompt near set hours. onStartCommand routes by
 * intent: a null intent or one flagged "from_activity" arms the alarm through scheduleReminder,
 * while the alarm's own extras-free intent reaches showReminder. getReminderType chooses the kind
 * and also loads and caches the day's words in mWords. showRegularReminder then cycles through
 * those words using the 1-based index mCurrentId.
 */
package com.evnedor.android.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Build;
import android.os.IBinder;
import android.text.format.Time;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.database.DatabaseOperator;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Returns START_STICKY and refuses binding, so it runs only as a started service driven by start
 * intents.
 */
public class WordReminderService extends Service {

    /**
     * Set when a "from_activity" intent arrives. Arming the alarm makes its first delivery follow
     * almost at once, and showReminder consumes this flag to drop that one delivery instead of
     * notifying.
     */
    private boolean mFromActivity;

    /**
     * 1-based position in mWords of the last word shown. 0 means none yet, so the next regular
     * reminder shows mWords.get(0). It is reset to 0 on every reschedule.
     */
    private int mCurrentId;

    /**
     * Cached words of one study day. They are reloaded when the list is empty or when its first
     * word's studyDayNumber is below the current study day from Assistant.
     */
    private ArrayList<Word> mWords;

    /**
     * Each reminder kind posts under its own id. A new post replaces the previous one of the same
     * kind, while different kinds can stay side by side.
     */
    private static final int REGULAR_NOTIFICATION_ID = 1358238;

    private static final int NEW_DAY_NOTIFICATION_ID = 1358239;

    private static final int EXPIRED_NOTIFICATION_ID = 1358230;

    /**
     * True once the alarm is armed in this instance; an activity start without "reschedule" arms
     * only while it is false. Expired and new-day reminders clear it, so the next activity start
     * re-arms, which also restarts the word cycle.
     */
    private boolean mIsAlreadyScheduled;

    /**
     * Result codes of getReminderType, switched on in showReminder.
     */
    private static final int NO_REMINDER = -1;
    private static final int REGULAR_REMINDER = 1;
    private static final int EXPIRED_REMINDER = 2;
    private static final int NEW_DAY_REMINDER = 3;

    @Override
    public void onCreate() {
        super.onCreate();

        // Starting with an empty list makes getReminderType load from the database on first use.
        if (mWords == null) {
            mWords = new ArrayList<Word>();
        }

        mIsAlreadyScheduled = false;
        mCurrentId = 0;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent is what START_STICKY redelivers after the system restarts a killed
        // service, so the alarm is armed again. mFromActivity stays false here, so the immediate
        // first delivery is shown.
        if (intent == null) {
            scheduleReminder();
            mIsAlreadyScheduled = true;
        } else {
            // check if it is called from activity
            boolean fromActivity = intent.getBooleanExtra("from_activity", false);

            if (fromActivity) {
                mFromActivity = true;
                // With "reschedule" the alarm is rebuilt even if already armed, so a changed delay
                // or enabled setting takes effect.
                boolean reschedule = intent.getBooleanExtra("reschedule", false);

                // call reschedule if needed
                if (reschedule) {
                    scheduleReminder();
                    mIsAlreadyScheduled = true;
                } else {
                    // just schedule if the reminder alarm was not set up yet
                    if (!mIsAlreadyScheduled) {
                        scheduleReminder();
                        mIsAlreadyScheduled = true;
                    }
                }

            } else {
                // show reminder
                showReminder();
            }

        }

        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // arrives with a null intent and takes the scheduling branch above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void scheduleReminder() {
        AlarmManager scheduler = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getApplicationContext(), WordReminderService.class);
        // Request code 0 and an intent without extras give the same PendingIntent identity on
        // every call, so the cancel below removes the alarm set earlier. Deliveries carry no
        // "from_activity" extra, so they reach showReminder.
        PendingIntent scheduledIntent = PendingIntent.getService(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        scheduler.cancel(scheduledIntent);

        // Restarting the cycle means the next regular reminder shows the first word again.
        mCurrentId = 0;
        // checking for enabled setting
        if (SettingsManager.getNotificationsEnabled(getApplicationContext())) {
            // getting delay
            long alarmDelay = SettingsManager.getNotificationsDelay(getApplicationContext());

            // A trigger time of 3000 ms on the RTC clock is already in the past, so the first
            // delivery comes right away. Later deliveries repeat roughly every alarmDelay
            // milliseconds, batched by the system. When notifications are off, the alarm stays
            // cancelled.
            scheduler.setInexactRepeating(AlarmManager.RTC_WAKEUP, 3000, alarmDelay,
                    scheduledIntent);

        }
    }

    public void showReminder() {

        // skipping the first trigger after being started from activity
        if (mFromActivity) {
            // Only one delivery is skipped; clearing the flag lets the next one through.
            mFromActivity = false;
        } else {
            // determine what kind of reminder should be shown
            int reminderType = getReminderType();

            switch (reminderType) {
            case NO_REMINDER:
                // do nothing
                break;
            case EXPIRED_REMINDER:
                showExpiredReminder();
                mIsAlreadyScheduled = false;
                break;
            case REGULAR_REMINDER:
                showRegularReminder();
                break;
            case NEW_DAY_REMINDER:

                // Each slot below opens at its hour and stays open for 1.8 alarm delays; with a
                // one-hour delay of 3,600,000 ms, the 9:00 slot covers 9:00 to 10:48. Slots are
                // tried in order, so with a two-hour delay the 9:00 slot runs until 12:36, and at
                // 12:10 the morning reminder wins over the 12:00 one.
                long alarmDelay = SettingsManager.getNotificationsDelay(this);

                GregorianCalendar calendarCurrent = new GregorianCalendar();
                GregorianCalendar testCalendar = new GregorianCalendar();

                // checking if notification should be kept for morning
                testCalendar.set(Calendar.HOUR_OF_DAY, 9);
                // Only hour and minute are changed, so testCalendar keeps today's date and the
                // current seconds and milliseconds.
                testCalendar.set(Calendar.MINUTE, 0);

                if (calendarCurrent.after(testCalendar)
                        && calendarCurrent.getTimeInMillis() <= testCalendar.getTimeInMillis()
                                + alarmDelay * 1.8) {
                    // Morning slot: morning title, text and ticker.
                    showNewWordsReminder(true, false);
                } else {
                    testCalendar.set(Calendar.HOUR_OF_DAY, 12);
                    testCalendar.set(Calendar.MINUTE, 0);
                    if (calendarCurrent.after(testCalendar)
                            && calendarCurrent.getTimeInMillis() <= testCalendar.getTimeInMillis()
                                    + alarmDelay * 1.8) {
                        showNewWordsReminder(false, false);
                    } else {
                        testCalendar.set(Calendar.HOUR_OF_DAY, 14);
                        testCalendar.set(Calendar.MINUTE, 0);
                        if (calendarCurrent.after(testCalendar)
                                && calendarCurrent.getTimeInMillis() <= testCalendar
                                        .getTimeInMillis() + alarmDelay * 1.8) {
                            showNewWordsReminder(false, false);
                        } else {
                            testCalendar.set(Calendar.HOUR_OF_DAY, 20);
                            testCalendar.set(Calendar.MINUTE, 0);
                            // The 20:00 slot also needs an active subscription. Without one, times
                            // in this window fall through to the 22:30 check and, unless it
                            // matches, nothing is shown.
                            if (calendarCurrent.after(testCalendar)
                                    && calendarCurrent.getTimeInMillis() <= testCalendar
                                            .getTimeInMillis() + alarmDelay * 1.8
                                    && SubscriptionManager.isSubscriptionActive(getApplicationContext())) {
                                showNewWordsReminder(false, false);
                            } else {
                                testCalendar.set(Calendar.HOUR_OF_DAY, 22);
                                testCalendar.set(Calendar.MINUTE, 30);
                                if (calendarCurrent.after(testCalendar)
                                        && calendarCurrent.getTimeInMillis() <= testCalendar
                                                .getTimeInMillis() + alarmDelay * 1.8) {
                                    // The 22:30 slot is the day's last prompt and uses the
                                    // last-reminder text.
                                    showNewWordsReminder(false, true);
                                }
                            }
                        }
                    }
                }
                // Cleared even when no slot matched, so the next activity start re-arms the alarm.
                mIsAlreadyScheduled = false;
                break;
            default:
                // never realized
                break;
            }
        }
    }

    /**
     * Reads the count from getLearnedWordsCount and formats it into the title and ticker. A locked
     * database skips the notification for this delivery.
     */
    private void showExpiredReminder() {
        int expiredCount;
        try {
            DatabaseOperator mDatabase = new DatabaseOperator(this);

            expiredCount = mDatabase.getLearnedWordsCount();

            // closing database
            mDatabase.close();
        } catch (SQLiteDatabaseLockedException e) {
            return;
        }

        NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent openIntent = new Intent(getApplicationContext(), EvneDorActivity.class);

        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                openIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        notificationBuilder.setSmallIcon(R.drawable.logo_white_notification);

        notificationBuilder.setTicker(String.format(getString(R.string.reminders_expired),
                expiredCount));
        notificationBuilder.setContentTitle(String.format(getString(R.string.reminders_expired),
                expiredCount));
        notificationBuilder.setContentText(getString(R.string.reminders_expired_second_line));

        notificationBuilder.setContentIntent(mPendingIntent);
        Notification note;
        // build() is used from API 16 on; older platforms use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            note = notificationBuilder.build();
        } else {
            note = notificationBuilder.getNotification();
        }
        // Assigning replaces whatever flags build() set. Auto-cancel dismisses the notification on
        // tap, and insistent repeats the sound until it is cancelled or the notification shade is
        // opened.
        note.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        notifier.notify(EXPIRED_NOTIFICATION_ID, note);

    }

    /**
     * Refreshes mWords with the same stale check as getReminderType. It then advances mCurrentId
     * by one with wraparound and posts that word.
     */
    public void showRegularReminder() {
        // checking if words are from this study day
        if (mWords == null
                || mWords.isEmpty()
                || mWords.get(0).studyDayNumber < Assistant
                        .getStudyDayNumber(getApplicationContext())) {
            try {
                // getting from database
                DatabaseOperator mDatabase = new DatabaseOperator(this);

                mWords = mDatabase.getWordsForStudyDay(Assistant
                        .getStudyDayNumber(getApplicationContext()));

                // closing database
                mDatabase.close();
            } catch (SQLiteDatabaseLockedException e) {
                return;
            }

        }

        // cycling to perform as much as reminders as needed
        int counter = 0;
        // An index past the end wraps back to 1: with 3 words and mCurrentId 3, it becomes 4,
        // wraps to 1, and index 0 is shown. The first pass shows a word and breaks. With an empty
        // list the index 0 lookup throws, is reported, and nothing is posted.
        do {
            counter++;
            mCurrentId++;
            // cycling
            if (mCurrentId > mWords.size())
                mCurrentId = 1;

            // getting word
            Word word;
            try {
                word = mWords.get(mCurrentId - 1);
            } catch (IndexOutOfBoundsException e) {
                // reporting the error and stopping
                EasyAppStateManager.sendCrashlyticsReport(e, getApplicationContext());
                break;
            }

            if (counter <= mWords.size()) {

                NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Intent openIntent = new Intent(getApplicationContext(), EvneDorActivity.class);

                PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(),
                        0, openIntent, PendingIntent.FLAG_IMMUTABLE);

                Notification.Builder notificationBuilder = new Notification.Builder(
                        getApplicationContext());
                // Verbs get a "to " prefix in title and ticker, so "run" shows as "to run".
                if (word.mainSpeechPart.equals("verb")) {
                    notificationBuilder.setContentTitle("to " + word.original);
                    notificationBuilder.setContentText(word.mainTranslation);
                    notificationBuilder.setTicker("to " + word.original + " - "
                            + word.mainTranslation);
                } else {
                    notificationBuilder.setContentTitle(word.original);
                    notificationBuilder.setContentText(word.mainTranslation);
                    notificationBuilder.setTicker(word.original + " - " + word.mainTranslation);
                }
                notificationBuilder.setSmallIcon(R.drawable.logo_white_notification);
                notificationBuilder.setContentIntent(mPendingIntent);
                Notification note;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    note = notificationBuilder.build();
                } else {
                    note = notificationBuilder.getNotification();
                }
                note.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

                // Same id each time, so each new word replaces the previous word card.
                notifier.notify(REGULAR_NOTIFICATION_ID, note);

                break;
            }
        } while (true);

    }

    // notifies about the new words of the day
    public void showNewWordsReminder(boolean morningReminder, boolean lastNewWordsReminder) {

        // morningReminder picks the morning title. Otherwise the title is the last-reminder one,
        // and lastNewWordsReminder picks between the last-reminder text and the plain new-words
        // text.
        NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent openIntent = new Intent(getApplicationContext(), EvneDorActivity.class);

        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                openIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        notificationBuilder.setSmallIcon(R.drawable.logo_white_notification);

        // Default ticker; only the morning branch overrides it.
        notificationBuilder.setTicker(getText(R.string.reminders_new_words_last));
        if (morningReminder) {
            notificationBuilder.setTicker(getText(R.string.reminders_new_words_morning));
            notificationBuilder.setContentTitle(getString(R.string.reminders_new_words_morning));
            notificationBuilder.setContentText(getString(R.string.reminders_new_words));
        } else {
            if (lastNewWordsReminder) {
                notificationBuilder.setContentTitle(getString(R.string.reminders_new_words_last));
                notificationBuilder.setContentText(getString(R.string.reminders_new_words_last_text));
            } else {
                notificationBuilder.setContentTitle(getString(R.string.reminders_new_words_last));
                notificationBuilder.setContentText(getString(R.string.reminders_new_words));
            }
        }

        notificationBuilder.setContentIntent(mPendingIntent);
        Notification note;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            note = notificationBuilder.build();
        } else {
            note = notificationBuilder.getNotification();
        }
        note.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        notifier.notify(NEW_DAY_NOTIFICATION_ID, note);

    }

    // determining which kind of reminder to be showed
    public int getReminderType() {

        // Checks run in order: settings gates, then subscription, then word data. The first check
        // that decides returns, so a lapsed subscription yields EXPIRED_REMINDER even with no
        // words loaded.
        Time mCurrentTime = new Time();
        mCurrentTime.setToNow();

        // the day's name as the schedule setting stores it: lowercase English
        String today = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(mCurrentTime.toMillis(false))
                .toLowerCase(Locale.ENGLISH);

        // checking from settings if it is now possible to show notifications
        if (!SettingsManager.getNotificationsEnabled(getApplicationContext())
                || !SettingsManager.canShowNotificationsToday(getApplicationContext(), today)
                || (!SettingsManager.canShowNotificationsNow(getApplicationContext(), mCurrentTime) && !Assistant
                        .updateRequired(this)))
            return NO_REMINDER;

        // if subscription is expired, making expired reminder
        if (!SubscriptionManager.isSubscriptionActive(getApplicationContext())) {
            // Reached only when reminders are enabled and allowed today, and either inside the
            // allowed hours or Assistant.updateRequired reports true.
            return EXPIRED_REMINDER;
        }

        // checking input from database
        if (mWords == null
                || mWords.isEmpty()
                || mWords.get(0).studyDayNumber < Assistant
                        .getStudyDayNumber(getApplicationContext())) {
            try {
                // getting from database
                DatabaseOperator mDatabase = new DatabaseOperator(this);

                mWords = mDatabase.getWordsForStudyDay(Assistant
                        .getStudyDayNumber(getApplicationContext()));

                // closing database
                mDatabase.close();
            } catch (SQLiteDatabaseLockedException e) {
                // A locked database means no reminder this time rather than a reminder built from
                // the empty or older list.
                return NO_REMINDER;
            }
        }

        // A required update or an empty word list gives NEW_DAY_REMINDER, otherwise
        // REGULAR_REMINDER. For example, with updateRequired false and 10 words loaded, the result
        // is REGULAR_REMINDER.
        if (!Assistant.updateRequired(getApplicationContext()) && (mWords == null || mWords.size() != 0)) {
            return REGULAR_REMINDER;
        } else {
            return NEW_DAY_REMINDER;
        }

    }
}
