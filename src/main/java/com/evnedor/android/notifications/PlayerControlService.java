/*
 * Handles the intents sent by the notification's buttons on IntentService's worker thread. Each
 * action string maps to one call on the application's words player or notification manager.
 * Dismiss pauses the list and hides the notification, while toggle, next and prev drive the player
 * directly.
 */
package com.evnedor.android.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evnedor.android.EvneDorApplication;

public class PlayerControlService extends IntentService {
    public static final String TAG = PlayerControlService.class.getSimpleName();

    /**
     * These strings are set as actions on the button intents and compared in onHandleIntent.
     */
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PREV = "prev";
    public static final String ACTION_TOGGLE_PLAY = "play";
    public static final String ACTION_DISMISS = "dismiss";

    public PlayerControlService() {
        super("PlayerActionProcessingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // An intent with no action is ignored silently; an unknown action is only logged.
        if (action != null) {
            if (action.equals(ACTION_DISMISS)) {
                EvneDorApplication.getWordsPlayer().pauseList();
                EvneDorApplication.notificationManager.dismiss();
            } else if (action.equals(ACTION_TOGGLE_PLAY)) {
                // A NullPointerException from the toggle, including one from a null player,
                // dismisses the notification rather than crashing the service.
                try {
                    EvneDorApplication.getWordsPlayer().switchPlaying();
                }
                catch (NullPointerException ex){
                    EvneDorApplication.notificationManager.dismiss();
                }
            } else if (action.equals(ACTION_NEXT)) {
                EvneDorApplication.getWordsPlayer().nextFromList();
            } else if (action.equals(ACTION_PREV)) {
                EvneDorApplication.getWordsPlayer().prevFromList();
            }
            else Log.e(TAG, "Unsupported action " + action + " requested");
        }
    }
}
