package com.evnedor.android;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the daily card flow: swipes, taps on cards, waiting for animations. */
class FlowUser {

    /** The audio handed to media players, in order. */
    static final List<DataSource> played = new ArrayList<DataSource>();

    /** The screen that is drawn while time passes. */
    static Activity screen;

    /** Makes the stand-ins of the device act as a device does; call before the app starts. */
    static void prepare() {
        // every audio file plays for 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            // Each source is recorded as a player asks for its info.
            played.add(dataSource);
            // Each file is 300 ms long, with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    /** A first launch with the default languages, up to today's first card. */
    static EvneDorActivity toTodaysCards() throws Exception {
        prepare();
        return toTodaysCards(AppRunner.firstLaunch());
    }

    /** From the main screen a first launch reached: closes the drawer the first start opens. */
    static EvneDorActivity toTodaysCards(Activity reached) {
        EvneDorActivity main = (EvneDorActivity) reached;
        // wait() draws this screen, so it is set before the first wait.
        screen = main;
        main.getNavigationDrawer().closeDrawers();
        wait(1000);
        return main;
    }

    /** Lets time pass as on a phone: frames drawn, delayed posts run, background work goes on. */
    static void wait(int ms) {
        // Steps of 48 ms, and the last may overrun: 1500 ms runs 32 steps, or 1536 ms.
        for (int t = 0; t < ms; t += 48) {
            AppRunner.runFrames(screen, 48);
            try {
                // 5 ms of real sleep per step gives background threads time to work.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
        }
    }

    static FlowManager flow(EvneDorActivity main) {
        return main.getFlowFragment(false).getFlowManager();
    }

    /** The manager of the day shown. */
    static DayManager day(EvneDorActivity main) {
        return flow(main).getDayManagerForDay(FlowManager.getCurrentDay());
    }

    /** The card shown. */
    static EasyCard card(EvneDorActivity main) {
        return day(main).getCurrentCard();
    }

    /** Taps a view of the card shown and waits for what follows. */
    static void tap(EvneDorActivity main, int id) {
        View view = card(main).findViewById(id);
        if (view == null)
            throw new AssertionError("no " + main.getResources().getResourceEntryName(id) + " on " + card(main));
        view.performClick();
        wait(1500);
    }

    /** Drags a finger up across the card flow, as a user turns to the next card. */
    static void swipeUp(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The drag runs from 80% to 20% of the height at the horizontal centre.
        drag(root, root.getWidth() / 2f, root.getHeight() * 0.8f, root.getWidth() / 2f, root.getHeight() * 0.2f);
    }

    /** Drags a finger from right to left across the screen, as a user turns to the next day. */
    static void swipeLeft(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The drag runs from 90% to 10% of the width at mid height.
        drag(root, root.getWidth() * 0.9f, root.getHeight() / 2f, root.getWidth() * 0.1f, root.getHeight() / 2f);
    }

    static void drag(View root, float fromX, float fromY, float toX, float toY) {
        // All events share one down time.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten moves, 10 ms apart, at even steps along the line; the finger lifts at 110 ms.
        for (int i = 1; i <= 10; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        wait(1500);
    }

    /** The texts shown on a view; a transparent text counts as not shown. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or fully transparent view leaves out its whole subtree.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0)
            return;
        // Empty texts are not counted.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
