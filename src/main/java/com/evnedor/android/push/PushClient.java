/*
 * Turns incoming GCM payloads into status-bar notifications. handlePushMessage dispatches on the
 * GCM message type, and only "gcm" messages produce output. handleMessage reads an optional title
 * and "aps" JSON to pick a type handler. Each handler builds a PendingIntent to an activity or to
 * the browser and passes it to sendNotification. Every notification uses id 1, and every
 * PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so a new push replaces the previous
 * notification.
 */
package com.evnedor.android.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.push.landings.LandingSaleActivity;
import com.evnedor.android.push.landings.LandingUpdateActivity;
import com.evnedor.android.subscription.SubscriptionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushClient {

    /**
     * These values are matched against the "type" field inside the "aps" JSON, not against the GCM
     * message type.
     */
    public static final String TYPE_VERSION_UPDATED = "versionUpdated";         // Доступно обновление приложения
    public static final String TYPE_REDIRECT_TO_WEB = "redirectToWeb";          // Пройти проверку знаний
    public static final String TYPE_SUBSCRIPTION_SALE = "subscriptionSale";     // Акция на подписку

    /**
     * При получении сообщения определяет его тип и отправляет на обработку
     */
    public static void handlePushMessage(String messageType, Bundle extras, Context context) {
        // Comparing from the literal side means a null messageType matches nothing and the message
        // is ignored.
        if ("send_error".equals(messageType)) {
            handleSendError(extras);
        } else if ("deleted_messages".equals(messageType)) {
            handleDeletedMessages(extras);
        } else if ("gcm".equals(messageType)) {
            System.out.println("E10P: Message received");
            handleMessage(extras, context);
        }
    }

    /**
     * Handles a GCM message: messages with "aps" data go to the handler of their type, other
     * messages are shown as a plain notification.
     *
     * @param extras Extras received from Google Cloud Messaging
     */
    private static void handleMessage(Bundle extras, Context context) {
        System.out.println("E10P: Handle message");

        boolean gotAps = extras.containsKey("aps");

        // Used whenever the extras carry no "title", including for the sale handler, which
        // receives this value.
        String title = "easy ten";
        if (extras.containsKey("title"))  title = extras.getString("title");

        if (gotAps) {
            try {
                // When "aps" is present, its type picks the handler; any other type, or broken
                // JSON, shows nothing.
                JSONObject messageData = new JSONObject(extras.getString("aps"));
                String messageType = messageData.getString("type");
                if (messageType.equals(TYPE_SUBSCRIPTION_SALE)) {
                    handleSale(title, extras, context);
                } else if (messageType.equals(TYPE_VERSION_UPDATED)) {
                    handleVersionUpdated(messageData, context);
                } else if (messageType.equals(TYPE_REDIRECT_TO_WEB)) {
                    handleRedirectToWeb(messageData, context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without "aps", the "mp_message" text is shown and tapping opens the main activity
            // with no extras.
            sendNotification(title, extras.getString("mp_message"), generatePendingIntent(EvneDorActivity.class, null, context), context);
        }
    }

    private static void handleSendError(Bundle extras) {
    }

    private static void handleDeletedMessages(Bundle extras) {
    }

    private static void sendNotification(String title, String msg, PendingIntent pendingIntent, Context context) {
        System.out.println("E10P: SendNotification title: " + title + " message: " + msg);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // BigTextStyle lets a long message expand, and auto-cancel removes the notification once
        // it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(pendingIntent)
                .setContentText(msg);

        // The fixed id 1 means each call replaces whatever notification this class posted before
        // instead of stacking a new one.
        notificationManager.notify(1, mBuilder.build());
    }

    private static PendingIntent generatePendingIntent(Class<?> awakenClass, Bundle data, Context context) {
        Intent resultIntent = new Intent(context, awakenClass);
        if (data != null) {
            resultIntent.putExtras(data);
        }

        return generatePendingIntent(resultIntent, context);
    }

    private static PendingIntent generatePendingIntent(Intent resultIntent, Context context) {
        // Intents for the same component match regardless of extras, so with request code 0 and
        // FLAG_UPDATE_CURRENT the existing PendingIntent is reused and its extras are overwritten.
        // For example, a newer versionId replaces the one from an earlier update push.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        return resultPendingIntent;
    }

    private static void handleVersionUpdated(JSONObject messageData, Context context) throws JSONException {
        // A missing "versionId" throws JSONException, which handleMessage catches, so no
        // notification is shown.
        String versionId = messageData.getString("versionId");

        Bundle data = new Bundle();
        data.putString("versionId", versionId);

        // The version id travels as an Intent extra so LandingUpdateActivity can read which
        // version the push referred to.
        sendNotification("Доступна новая версия!", "Перейди по этому сообщению, чтобы получить бесплатный день.", generatePendingIntent(LandingUpdateActivity.class,data, context), context);
    }

    private static void handleSale(String title, Bundle extras, Context context) throws JSONException {
        // The sale is shown only to users whose subscription type is "daily"; everyone else gets
        // no notification for this push.
        String subscriptionType = SubscriptionManager.getSubscriptionType(context);
        if (subscriptionType.equals("daily")) {
            sendNotification(title, extras.getString("mp_message"), generatePendingIntent(LandingSaleActivity.class, null, context), context);
        }
    }

    private static void handleRedirectToWeb(JSONObject messageData, Context context) throws JSONException {
        // The link is opened through an ACTION_VIEW Intent, so the system chooses which app
        // handles the URI when the notification is tapped.
        String link = messageData.getString("hyperlink");

        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setData(Uri.parse(link));

        sendNotification("Проверь свои знания!", "Пройди короткий тест от Sample Academy.", generatePendingIntent(browse, context), context);
    }
}
