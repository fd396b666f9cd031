package com.evnedor.android;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.evnedor.android.network.inner.EasySpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would under Robolectric: the local server is its server, the billing
 * stand-in answers the billing bind, and the activities and services the app starts are
 * followed while they settle.
 */
public class AppRunner {
    static LocalServer server;

    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** Starts the local server once per JVM and points the app's server setting at it. */
    public static void startServer() throws IOException {
        if (server == null)
            server = LocalServer.start(new File("src/main/assets"));
        System.setProperty(EasySpiceService.PROPERTY_SERVER_URL, server.getUrl());
    }

    /** Routes the binds the app makes to the RoboSpice service and the billing stand-in. */
    public static void routeServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, EasySpiceService.class),
                new ComponentName(app, EasySpiceService.class),
                Robolectric.setupService(EasySpiceService.class).onBind(null));
        IBinder billing = Robolectric.setupService(BillingServiceStandIn.class).onBind(null);
        ComponentName billingName = new ComponentName(app, BillingServiceStandIn.class);
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(BILLING_BIND), billingName, billing);
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(BILLING_BIND).setPackage("com.android.vending"),
                billingName, billing);
    }

    /** Launches the launcher activity and follows what it starts; returns the screen reached. */
    public static Activity launch() throws IOException {
        startServer();
        routeServices();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), EvneDorActivity.class);
        return follow(start(EvneDorActivity.class, intent));
    }

    /**
     * A first launch as a user makes it, with the default languages: consent, language selection,
     * the intro; returns the main screen.
     */
    public static EvneDorActivity firstLaunch() throws IOException {
        Activity screen = click(launch(), R.id.personal_data_accept);
        screen = click(screen, R.id.button_languages_selected);
        ((com.evnedor.android.intro.IntroActivity) screen).finishIntro();
        return (EvneDorActivity) follow(screen);
    }

    /** Runs the services and activities started since, until nothing new starts. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int round = 0; round < 20; round++) {
            settle();
            Intent service;
            while ((service = app.getNextStartedService()) != null)
                runService(service);
            Intent next = app.getNextStartedActivity();
            if (next == null)
                return current;
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity started = start(cls, next);
                if (!started.isFinishing())
                    current = started;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /** Creates an activity and, unless it finished in onCreate as the system allows, shows it. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    static void runService(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("AppRunner: no service for " + intent);
            return;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view with the given id on the activity's screen and follows what that starts. */
    public static Activity click(Activity activity, int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        if (view == null)
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity);
        view.performClick();
        return follow(activity);
    }

    /** Lets the main looper and the app's background work run until they are quiet. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts that a user sees on the activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Plays the store's part for the activity's last buy intent (startIntentSenderForResult): runs
     * the purchase screen the intent names and hands its result back to the activity.
     */
    @SuppressWarnings("unchecked")
    public static Activity answerBuyIntent(Activity activity) throws ClassNotFoundException {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null)
            throw new AssertionError("no buy intent started by " + activity);
        request.send();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity store = start((Class<? extends Activity>) Class.forName(buy.getComponent().getClassName()), buy);
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
        return follow(activity);
    }
}
