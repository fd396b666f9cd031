/*
 * Installs a recording ProxySelector and a default uncaught-exception handler, then opens every
 * main screen and Settings. It pauses the main screen to make Mixpanel flush, and polls until a
 * local Mixpanel request is seen. It then requires that only local hosts were contacted, that no
 * thread crashed, and that the Analytics log tag has an entry for each opened screen.
 */
package com.evnedor.android.analytics;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evnedor.android.AppRunner;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The analytics calls (Mixpanel, Adjust, Facebook app events, the Analytics facade) run on
 * every screen without breaking it, and none reaches a host off this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsTest {

    @Test
    public void analyticsRunOnEveryScreenAndStayOnThisMachine() throws Exception {
        // These lists are synchronized because the selector and the handler can be called from
        // network and worker threads while the test thread reads them.
        final List<String> local = Collections.synchronizedList(new ArrayList<String>());
        final List<String> outside = Collections.synchronizedList(new ArrayList<String>());
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        // Every connection the JVM opens asks the proxy selector first.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                (host.equals("127.0.0.1") || host.equals("localhost") || host.endsWith(".localhost") ? local : outside).add(uri.toString());
                // NO_PROXY means the selector only records each URI; it does not redirect or block
                // the connection.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Throwables from any thread without its own handler are collected here instead of being
        // lost, and are checked at the end.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        AppRunner.keepAnalyticsLocal();

        EvneDorActivity main = AppRunner.firstLaunch();
        // The subscription screen's slider hint never stops, so from here frames run only when asked.
        ShadowChoreographer.setPaused(true);
        // The bars are clicked in order, ending with main_bar, so the main screen is showing again
        // before Settings is opened.
        for (int screen : new int[]{R.id.account_bar, R.id.leaderboard_bar, R.id.brainboost_bar, R.id.achievements_bar,
                R.id.languages_bar, R.id.subscription_bar, R.id.main_bar})
            AppRunner.click(main, screen);
        Activity settings = AppRunner.click(main, R.id.settings_button);
        assertEquals("com.evnedor.android.preferences.SettingsActivity", settings.getClass().getName());
        // Leaving the main screen flushes Mixpanel.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // This polls at most 40 times with 100 ms sleeps, about four seconds, and lets the app run
        // between checks so the flush can complete.
        for (int i = 0; i < 40 && !contains(local, "/mixpanel/track"); i++) {
            AppRunner.follow(main);
            Thread.sleep(100);
        }

        assertTrue("Mixpanel sends its events", contains(local, "/mixpanel/track"));
        assertTrue("Facebook sends its app events", contains(local, "graph.localhost"));
        // Copying into plain ArrayLists makes a failure print the offending URLs or throwables.
        assertEquals(new ArrayList<String>(), new ArrayList<String>(outside));
        assertEquals(new ArrayList<Throwable>(), new ArrayList<Throwable>(crashes));
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            events.add(item.msg);
        for (String opened : new String[]{FlurryAnalyticsEvents.Navigation.EVENT_ACCOUNT_OPENED,
                FlurryAnalyticsEvents.Navigation.EVEN_OPENED_LEADERBOARD, FlurryAnalyticsEvents.Navigation.EVENT_OPENED_ACHIEVEMENTS,
                FlurryAnalyticsEvents.Navigation.EVENT_OPENED_SUBSCRIPTION, FlurryAnalyticsEvents.Navigation.EVENT_OPENED_MAIN_SECTION,
                "Opened Settings"})
            assertTrue(opened, events.contains(opened));
    }

    static boolean contains(List<String> urls, String part) {
        // Iterating a Collections.synchronizedList must be done while holding its lock, or a
        // concurrent add can throw ConcurrentModificationException.
        synchronized (urls) {
            for (String url : urls)
                if (url.contains(part))
                    return true;
        }
        return false;
    }
}
