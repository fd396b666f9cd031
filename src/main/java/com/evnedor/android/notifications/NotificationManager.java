/*
 * Owns the single ongoing word-player notification. The constructor registers a local receiver for
 * the player's listPlay, listPause and listWord broadcasts. It also wires the layout's four
 * buttons to PlayerControlService intents and builds one Notification around a RemoteViews.
 * Broadcasts update that RemoteViews, and showPlayerControls reposts it under a fixed id, while
 * dismiss cancels it. playerControlsShown tracks visibility, so a pause only reposts the
 * notification when it is already showing.
 */
package com.evnedor.android.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;

public class NotificationManager {
    public static final String TAG = NotificationManager.class.getSimpleName();
    /**
     * A fixed id means every notify call replaces the same notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 31415926;

    private final Context mContext;
    private final android.app.NotificationManager mNotificationManager;
    private final AlarmManager mAlarmManager;
    /**
     * Built once and reposted on each update; it holds mPlayerControls, so edits to that
     * RemoteViews show on the next notify.
     */
    private final Notification mNotification;
    private final RemoteViews mPlayerControls;
    private BroadcastReceiver mPlayerBroadcastReceiver;
    private PendingIntent reminderIntent;
    boolean playerControlsShown;
    private int myPosition;

    public NotificationManager(Context context) {
        // The application context keeps the manager and its registered receiver from holding an
        // activity.
        mContext = context.getApplicationContext();
        mNotificationManager = (android.app.NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mPlayerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Play swaps the icon and always shows the notification; passing null keeps the
                // last word text.
                if (action.equals("com.evnedor.android.words.WordPlayer.listPlay")) {
                    setPlayerControlsPlaying(true);
                    showPlayerControls(null, null);
                } else if (action.equals("com.evnedor.android.words.WordPlayer.listPause")) {
                    setPlayerControlsPlaying(false);
                    // Pause reposts only when the notification is visible, so pausing after a
                    // dismiss does not bring it back.
                    if (playerControlsShown)
                        showPlayerControls(null, null);
                }
                else if (action.equals("com.evnedor.android.words.WordPlayer.listWord")) {
                    String original = intent.getStringExtra("wordOriginal");
                    String translation = intent.getStringExtra("wordTranslation");
                    // A word broadcast shows the notification even after a dismiss; a missing
                    // extra arrives as null.
                    showPlayerControls(original, translation);
                }
            }
        };

        IntentFilter playerFilter = new IntentFilter();
        playerFilter.addAction("com.evnedor.android.words.WordPlayer.listPlay");
        playerFilter.addAction("com.evnedor.android.words.WordPlayer.listPause");
        playerFilter.addAction("com.evnedor.android.words.WordPlayer.listWord");
        // Local broadcasts reach only receivers in this process, so the player must send these
        // actions through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlayerBroadcastReceiver,
                        playerFilter);

        Intent intentToNext = new Intent(mContext, PlayerControlService.class);
        intentToNext.setAction(PlayerControlService.ACTION_NEXT);
        // All four PendingIntents share request code 0 but differ by action, so
        // FLAG_UPDATE_CURRENT does not make them overwrite one another.
        PendingIntent pendingIntentToNext =
                PendingIntent.getService(mContext, 0, intentToNext, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentToPrev = new Intent(mContext, PlayerControlService.class);
        intentToPrev.setAction(PlayerControlService.ACTION_PREV);
        PendingIntent pendingIntentToPrev =
                PendingIntent.getService(mContext, 0, intentToPrev, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentToPlay = new Intent(mContext, PlayerControlService.class);
        intentToPlay.setAction(PlayerControlService.ACTION_TOGGLE_PLAY);
        PendingIntent pendingIntentToPlay =
                PendingIntent.getService(mContext, 0, intentToPlay, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentToDismiss = new Intent(mContext, PlayerControlService.class);
        intentToDismiss.setAction(PlayerControlService.ACTION_DISMISS);
        PendingIntent pendingIntentToDismiss =
                PendingIntent.getService(mContext, 0, intentToDismiss, PendingIntent.FLAG_UPDATE_CURRENT);

        mPlayerControls = new RemoteViews(mContext.getPackageName(), R.layout.notification_wordplayer);
        mPlayerControls.setOnClickPendingIntent(R.id.notification_dismiss, pendingIntentToDismiss);
        mPlayerControls.setOnClickPendingIntent(R.id.notification_play, pendingIntentToPlay);
        mPlayerControls.setOnClickPendingIntent(R.id.notification_prev, pendingIntentToPrev);
        mPlayerControls.setOnClickPendingIntent(R.id.notification_next, pendingIntentToNext);
        // setPriority and build exist only from API 16; older devices use getNotification without
        // a priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotification = new Notification.Builder(EvneDorApplication.app)
                    .setContent(mPlayerControls)
                    .setSmallIcon(R.drawable.logo_white)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true)
                    .build();
        } else {
            mNotification = new Notification.Builder(EvneDorApplication.app)
                    .setContent(mPlayerControls)
                    .setSmallIcon(R.drawable.logo_white)
                    .setOngoing(true)
                    .getNotification();
        }
    }

    /**
     * Changes only the play button image; it becomes visible when showPlayerControls next reposts
     * the notification.
     */
    public void setPlayerControlsPlaying(boolean isPlaying) {
        if (isPlaying)
            mPlayerControls.setImageViewResource(R.id.notification_play, R.drawable.player_pause_button);
        else
            mPlayerControls.setImageViewResource(R.id.notification_play, R.drawable.button_play);
    }

    public void showPlayerControls(String original, String translation) {
        // If both arguments are null, the previous word text is kept; if only one is null, that
        // TextView is set to null text.
        if (original != null || translation != null) {
            mPlayerControls.setTextViewText(R.id.word_original, original);
            mPlayerControls.setTextViewText(R.id.word_translation, translation);
        }
        playerControlsShown = true;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    public void dismiss(){
        playerControlsShown = false;
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
