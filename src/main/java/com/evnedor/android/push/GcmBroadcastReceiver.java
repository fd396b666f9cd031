package com.evnedor.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Receives the messages Google Cloud Messaging delivers to the app and hands them to PushClient.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The type tells ordinary messages apart from other notices; PushClient decides what to do
        // with each.
        String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
        // getExtras() is null for an intent without extras, and PushClient receives it as is.
        PushClient.handlePushMessage(messageType, intent.getExtras(), context);
    }
}
