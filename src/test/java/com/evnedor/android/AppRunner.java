package com.evnedor.android;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.BillingServiceStandIn;
import com.evnedor.android.network.inner.EasySpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would under Robolectric: the local server is its server, the billing
 * stand-in answers the billing bind, and the activities and services the app starts are
 * followed while they settle.
 */
public class AppRunner {
    /**
     * Static, so a single server serves every test in the same JVM.
     */
    static LocalServer server;

    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** Starts the local server once per JVM and points the app's server setting at it. */
    public static void startServer() throws IOException {
        // Only the first call starts the server. The system property is set on every call.
        if (server == null)
            server = LocalServer.start(new File("src/main/assets"));
        System.setProperty(EasySpiceService.PROPERTY_SERVER_URL, server.getUrl());
    }

    /** Routes the binds the app makes to the RoboSpice service and the billing stand-in. */
    public static void routeServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        // Each call sets up fresh service instances, and their binders answer the app's binds.
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, EasySpiceService.class),
                new ComponentName(app, EasySpiceService.class),
                Robolectric.setupService(EasySpiceService.class).onBind(null));
        IBinder billing = Robolectric.setupService(BillingServiceStandIn.class).onBind(null);
        ComponentName billingName = new ComponentName(app, BillingServiceStandIn.class);
        // A bind intent with a package set is a different key from one without. Both forms get the
        // same binder.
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
     * the intro paged through to its "pick words" button; returns the main screen.
     */
    public static EvneDorActivity firstLaunch() throws IOException {
        Activity screen = click(launch(), R.id.personal_data_accept);
        screen = click(screen, R.id.button_languages_selected);
        return (EvneDorActivity) throughIntro(screen);
    }

    /** Runs the services and activities started since, until nothing new starts. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // At most 20 rounds. If activities are still starting after that, the last shown activity
        // is returned anyway.
        for (int round = 0; round < 20; round++) {
            settle();
            Intent service;
            // Started services run before the next activity is started.
            while ((service = app.getNextStartedService()) != null)
                runService(service);
            Intent next = app.getNextStartedActivity();
            if (next == null)
                return current;
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity started = start(cls, next);
                // An activity that finishes at once is started but never becomes the current
                // screen.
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
        // An activity that finished in onCreate skips start, resume and visible.
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    static void runService(Intent intent) {
        // A service intent with no component is logged and skipped, not failed.
        if (intent.getComponent() == null) {
            System.out.println("AppRunner: no service for " + intent);
            return;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Flags 0 and start id 1.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view with the given id on the activity's screen and follows what that starts. */
    public static Activity click(Activity activity, int id) {
        // Only the activity's own window is searched. Views in added windows need find().
        View view = activity.getWindow().getDecorView().findViewById(id);
        if (view == null)
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity);
        view.performClick();
        return follow(activity);
    }

    /** Lets the main looper and the app's background work run until they are quiet. */
    public static void settle() {
        // At least 10 × 50 ms of sleep lets background threads post their results. An interrupt
        // ends the wait early.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Runs whatever was posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    /** A condition that a test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Follows the app's work until the condition holds, for up to about 10 s. */
    public static void await(Activity activity, String what, Condition condition) throws Exception {
        // 60 rounds of 150 ms sleep is 9 s, plus the time follow() takes. The condition is checked
        // again for the assertion.
        for (int i = 0; i < 60 && !condition.holds(); i++) {
            follow(activity);
            Thread.sleep(150);
        }
        assertTrue(what, condition.holds());
    }

    /** The number of rows of the app's database that the FROM clause selects. */
    public static int count(String from) {
        // The caller's text is appended after FROM, so it may include a WHERE clause. count(*)
        // always yields exactly one row.
        Cursor c = EvneDorApplication.getCacheLayer().getReadableDatabase().rawQuery("SELECT count(*) FROM " + from, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** The user leaves the app: pause (which pushes the app's events), stop, destroy. */
    public static void leave(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Work started on pause runs before stop and destroy.
        follow(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** The texts that a user sees on the activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts that a user sees in the view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        return texts;
    }

    static void collectTexts(View view, List<String> texts) {
        // An INVISIBLE or GONE view hides its whole subtree. Views scrolled out of view but still
        // VISIBLE are included.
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
        screenshot(activity.getWindow().getDecorView(), file);
    }

    /** Draws the view into a PNG file. */
    public static void screenshot(View root, File file) throws IOException {
        // createBitmap rejects a zero width or height, so an unlaid-out view still gets a 1×1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        writePng(bitmap, file);
    }

    static void writePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * The windows of the activity in the order a phone stacks them: its own window at the bottom,
     * then those it added through the WindowManager, in the order it added them.
     */
    public static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<View>();
        View decor = activity.getWindow().getDecorView();
        windows.add(decor);
        for (ViewRootImpl root : WindowManagerGlobal.getInstance().getRootViews(activity.getActivityToken()))
            if (root.getView() != decor)
                windows.add(root.getView());
        return windows;
    }

    /** The view with the given id in any window of the activity (the topmost one first). */
    public static View find(Activity activity, int id) {
        List<View> windows = windows(activity);
        // Later windows lie on top, so they are searched first.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null)
                return view;
        }
        throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity);
    }

    /** The texts a user sees in all windows of the activity, bottom window first. */
    public static List<String> visibleTextsOfWindows(Activity activity) {
        List<String> texts = new ArrayList<String>();
        for (View window : windows(activity))
            collectTexts(window, texts);
        return texts;
    }

    /**
     * Draws all windows of the activity into a PNG as a phone shows them: under each window the
     * surfaces of its SurfaceViews (which their callbacks draw into), then the window itself.
     */
    public static void screenshotWindows(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows(activity)) {
            drawSurfaces(window, canvas);
            window.draw(canvas);
        }
        writePng(bitmap, file);
    }

    /** Has each shown SurfaceView's callbacks draw its surface, and puts the surface on the canvas. */
    static void drawSurfaces(View view, Canvas canvas) {
        // Zero-sized views are skipped, since a surface bitmap needs a positive size.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0)
            return;
        if (view instanceof SurfaceView) {
            final Bitmap surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            final Rect frame = new Rect(0, 0, view.getWidth(), view.getHeight());
            // The proxy answers lockCanvas with a canvas on the surface bitmap and getSurfaceFrame
            // with the full frame. Any other call returns false for boolean, 0 for int, and null
            // otherwise.
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[] { SurfaceHolder.class }, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getName().equals("lockCanvas"))
                                return new Canvas(surface);
                            if (method.getName().equals("getSurfaceFrame"))
                                return frame;
                            return method.getReturnType() == boolean.class ? Boolean.FALSE
                                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                        }
                    });
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            int[] at = new int[2];
            // The surface is placed at the view's position in the window. The window is drawn over
            // it afterwards.
            view.getLocationInWindow(at);
            canvas.drawBitmap(surface, at[0], at[1], null);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
    }

    /**
     * Lets the activity run for the given time as a phone's display does: the clock advances a frame
     * (16 ms) at a time, and each frame the activity's windows are drawn, which is what steps scroll
     * animations (a ViewPager's page change) on a phone. Robolectric's own frames advance the clock
     * by themselves, so an animation that never ends (the purchase slider's hint) keeps settle()
     * busy for good: a test that shows one calls ShadowChoreographer.setPaused(true) first and
     * from then on lets time pass with runFrames only.
     */
    public static void runFrames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888));
        // The caller's paused state is restored in the finally block, so a test that paused the
        // choreographer stays paused.
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        try {
            // Frames fall at 0, 16, … ms below millis. 1000 gives 63 frames and 500 gives 32.
            for (long time = 0; time < millis; time += 16) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                for (View window : windows(activity))
                    window.draw(canvas);
            }
        } finally {
            ShadowChoreographer.setPaused(paused);
            // the frame last asked for while paused
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Pages through the intro with its next button, waits until the chosen pair's words are parsed
     * and the last page shows its "pick words" button, presses it and follows what that starts.
     */
    public static Activity throughIntro(Activity intro) {
        // Six next clicks for pages 1 to 6, with a second of frames after each so the page change
        // completes.
        for (int page = 1; page < 7; page++) {
            find(intro, R.id.intro_next_button).performClick();
            runFrames(intro, 1000);
        }
        View finished = find(intro, R.id.intro_finished_loading);
        // Up to 40 settles, about 20 s, for loading to finish.
        for (int i = 0; i < 40 && finished.getVisibility() != View.VISIBLE; i++)
            settle();
        runFrames(intro, 500);
        find(intro, R.id.intro_pick_words_button).performClick();
        return follow(intro);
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
        // Sending the request starts the purchase activity, which is then taken from the
        // started-activity queue.
        request.send();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity store = start((Class<? extends Activity>) Class.forName(buy.getComponent().getClassName()), buy);
        // The store's result code and intent are read after its whole start lifecycle has run.
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
        return follow(activity);
    }

    /** Presses and releases a key on the activity's window. */
    public static void pressKey(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Back as a phone handles it: Robolectric's activity shadow answers Back with finish() alone,
     * while Activity.onBackPressed first pops the fragment back stack and the system then finishes
     * an activity that lies over another. A test that presses Back names it in
     * {@code @Config(shadows = AppRunner.ShadowBackActivity.class)}.
     */
    @Implements(Activity.class)
    public static class ShadowBackActivity extends ShadowActivity {
        @RealObject
        Activity mRealActivity;

        @Implementation
        @Override
        protected void onBackPressed() {
            FragmentManager fragments = mRealActivity.getFragmentManager();
            // Popping after state is saved is not allowed, so the activity finishes instead. An
            // empty back stack also falls through to finish().
            if (!fragments.isStateSaved() && fragments.popBackStackImmediate())
                return;
            mRealActivity.finish();
        }
    }

    /**
     * Facebook's SDK has no setting for its host but this one (it then calls https://graph.localhost),
     * so its app events stay on this machine; Mixpanel's endpoints are set in the manifest.
     */
    public static void keepAnalyticsLocal() {
        com.facebook.Settings.setFacebookDomain("localhost");
    }
}
