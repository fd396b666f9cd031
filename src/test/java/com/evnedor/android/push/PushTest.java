/*
 * Delivers push broadcasts to the app in the form Google Cloud Messaging uses and follows the
 * notifications they post: a plain message opens the main activity, a sale opens a landing with a
 * countdown and a purchase flow, and a version update opens a landing that sends the user to the
 * store. push clears earlier notifications, sends the RECEIVE broadcast, settles the looper and
 * requires exactly one notification, which the test then opens through its content intent.
 */
package com.evnedor.android.push;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.evnedor.android.AppRunner;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.push.landings.LandingSaleActivity;
import com.evnedor.android.push.landings.LandingUpdateActivity;
import com.evnedor.android.subscription.SmsPaymentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages become notifications that open the app or its landing screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    @Test
    public void pushMessagesShowNotificationsThatOpenTheAppAndTheLandings() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();

        // A plain message: its notification opens the app.
        Notification plain = push(main, "News", "Ten new words are waiting", null);
        // The title and message extras become the notification's title and text.
        assertEquals("News", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new words are waiting", plain.extras.getString(Notification.EXTRA_TEXT));
        plain.contentIntent.send();
        assertEquals(EvneDorActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A sale for this unpaid user: the landing counts down; the store purchase is cancelled, so
        // the SMS payment dialog is offered.
        Notification sale = push(main, "Sale", "Unlimited at a discount", "{\"type\":\"subscriptionSale\"}");
        sale.contentIntent.send();
        // After the content intent is sent, AppRunner.follow returns the activity it started.
        Activity landing = AppRunner.follow(main);
        assertEquals(LandingSaleActivity.class, landing.getClass());
        // Advances the main looper by three seconds so the countdown has ticked before its texts
        // are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        List<String> texts = AppRunner.visibleTexts(landing);
        // Visible texts 2 to 6 hold the hours, a colon, the minutes, a colon and the seconds,
        // joined here with spaces.
        assertEquals("0 : 29 : 58", texts.get(2) + " " + texts.get(3) + " " + texts.get(4) + " " + texts.get(5) + " " + texts.get(6));
        AppRunner.screenshot(landing, new File("target/push-landing-sale.png"));
        landing.findViewById(R.id.prolong_unlim).performClick();
        // Tapping the prolong button must start an activity for result with request code 1001;
        // that activity is then run, and its result code and data are handed back to the landing.
        ShadowActivity.IntentForResult buy = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(1001, buy.requestCode);
        Activity store = AppRunner.start(com.android.vending.billing.BuyStandInActivity.class, buy.intent);
        // Handing the store's result back to the landing is what leads it to show the SMS payment
        // dialog after the cancelled purchase.
        shadowOf(landing).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        AppRunner.settle();
        assertTrue(landing.getFragmentManager().findFragmentByTag("") instanceof SmsPaymentDialog);
        assertTrue(((DialogFragment) landing.getFragmentManager().findFragmentByTag("")).getDialog().isShowing());

        // A new version: its landing sends the user to the store page of the app.
        Notification update = push(main, "Update", null, "{\"type\":\"versionUpdated\",\"versionId\":\"9.9\"}");
        // The update message has no text extra, and its versionId must appear on the landing.
        update.contentIntent.send();
        Activity updateLanding = AppRunner.follow(main);
        assertEquals(LandingUpdateActivity.class, updateLanding.getClass());
        assertTrue(AppRunner.visibleTexts(updateLanding).toString().contains("9.9"));
        updateLanding.findViewById(R.id.begin_button).performClick();
        Intent store2 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.evnedor.android", store2.getDataString());
    }

    /** Delivers a message as Google Cloud Messaging does; returns the notification it posts. */
    static Notification push(Activity activity, String title, String message, String aps) {
        android.app.NotificationManager notifier = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing all notifications first lets the size check count only what this message
        // posted.
        notifier.cancelAll();
        // The broadcast is limited to the app's package; the text travels in mp_message and the
        // optional JSON in aps.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("title", title).putExtra("mp_message", message);
        if (aps != null)
            intent.putExtra("aps", aps);
        activity.sendBroadcast(intent);
        AppRunner.settle();
        List<Notification> shown = shadowOf(notifier).getAllNotifications();
        // Fails unless this message posted exactly one notification.
        assertEquals(1, shown.size());
        return shown.get(0);
    }
}
