/*
 * Starts server sync requests for event progress and user events, and registers the app. Every
 * fetch and push is skipped entirely while a language-pair parse is in progress. The action
 * constants name the broadcasts around event parsing, and only the start broadcast is sent from
 * here.
 */
package com.evnedor.android.network.managers;

import android.content.Context;
import android.content.Intent;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.account.AuthDialog;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;

public class SyncManager {

    public static final String PLATFORM_ANDROID = "android";


    public static final String ACTION_START_EVENT_PARSING = "action_start_event_parsing";
    public static final String ACTION_NEEDED_REFRESH = "action_needed_refresh";
    public static final String ACTION_NO_NEW_EVENTS = "action_no_new_events";
    public static final String ACTION_END_EVENT_PARSING = "action_end_event_parsing";

    /**
     * With "%1$s", String.format returns its first argument unchanged as a string.
     */
    public static final String ACCOUNT_ATTACH_LOGIN_FORMAT = "%1$s";

    public static void registerApp() {

        ApiManager.getUserApi().applicationRegister().execute();

    }

    public static void fetch(Context context) {
        SyncManager.fetch(context, false);
    }

    /**
     * A non-null listener replaces the progress fetch: only the user-event fetch runs, and it
     * reports to that listener. With a null listener both fetches run.
     */
    public static void fetch(Context context, boolean isInitial, GenericListener userFetchFinishedListener) {
        if (!EasyAppStateManager.LANGUAGE_PAIR_PARSING_IN_PROGRESS) {
            System.out.println("E10P: Starting initial fetch with listener");
            if (isInitial)
                context.sendBroadcast(new Intent(SyncManager.ACTION_START_EVENT_PARSING));

            if (userFetchFinishedListener == null) {
                ApiManager.getEventProgressApi().fetch(isInitial).execute();
            }

            ApiManager.getEventUserApi().fetch().addListener( userFetchFinishedListener ).execute();
        }
    }

    /**
     * Always fetches progress. The user-event fetch reports to the open auth dialog's listener
     * when a dialog exists, otherwise it runs without a listener.
     */
    public static void fetch(Context context, boolean isInitial) {
        if (!EasyAppStateManager.LANGUAGE_PAIR_PARSING_IN_PROGRESS) {
            if (isInitial)
                context.sendBroadcast(new Intent(SyncManager.ACTION_START_EVENT_PARSING));

            ApiManager.getEventProgressApi().fetch(isInitial).execute();
            if (AuthDialog.AUTH_DIALOG == null){
                ApiManager.getEventUserApi().fetch().execute();
            } else {
                ApiManager.getEventUserApi().fetch().addListener( AuthDialog.AUTH_DIALOG.userFetchFinishedListener ).execute();
            }

        }
    }




    /**
     * Sends local progress and user events to the server in that order, both asynchronously.
     */
    public static void push() {
        if (!EasyAppStateManager.LANGUAGE_PAIR_PARSING_IN_PROGRESS) {
            ApiManager.getEventProgressApi().push().execute();
            ApiManager.getEventUserApi().push().execute();

        }
    }
}
