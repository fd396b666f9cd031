package com.evnedor.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evnedor.android.flow.FlowManager;

import java.util.TimeZone;

/** Helpers of the word selection, calendar and search tests: the main screen as its user sees it. */
class FlowScreen {

    /** The phone's zone: a first launch in UTC-12 and a later one in UTC+14 fall on different dates. */
    static void liveIn(String zone) {
        // Sets the JVM's default zone, which stays until it is set again.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
    }

    /**
     * Etc names invert the sign: Etc/GMT+12 is UTC-12 and Etc/GMT-14 is UTC+14, 26 hours apart.
     */
    static final String YESTERDAY_ZONE = "Etc/GMT+12", TODAY_ZONE = "Etc/GMT-14";

    static FlowManager flow(Activity main) {
        return ((EvneDorActivity) main).getFlowFragment(false).getFlowManager();
    }

    /** The first view of the class under root, in layout order. */
    @SuppressWarnings("unchecked")
    static <T> T find(View root, Class<T> cls) {
        // The root itself counts; the result is null when nothing matches.
        if (cls.isInstance(root))
            return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Lets the given time pass on the main looper, drawing the window each frame as a display does. */
    static void frames(Activity activity, int millis) {
        AppRunner.runFrames(activity, millis);
        // After the frames, pending work is settled.
        AppRunner.settle();
    }
}
