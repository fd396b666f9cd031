/*
 * Checks the words player against the local server and the notification.
 * openPlayerAfterPickingWords fixes every clip's length at 400 ms, launches the app, lets the card
 * pick today's words and opens the player dialog. The test then plays, waits for the notification
 * to show the second word, checks that both clips of the first word were saved to disk, and drives
 * the notification's pause, next, play and dismiss buttons in that order. waitFor advances the
 * main looper in 100 ms steps with short real sleeps, giving downloads on other threads time to
 * finish. PlayerModesTest reuses the static helpers.
 */
package com.evnedor.android;

import android.app.Notification;
import android.content.Context;
import android.view.View;

import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.FlowFragment;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.inner.Init;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The day's words in the player, their audio fetched from the server, and the player's
 * notification with its controls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

    @Test
    public void playsTheDaysWordsWithServerAudioAndTheNotificationControlsThem() throws Exception {
        EvneDorActivity main = openPlayerAfterPickingWords();
        List<Word> words = todaysWords(main);
        // A picked day holds ten words.
        assertEquals(10, words.size());
        View player = playerWindow(main);
        assertTrue(AppRunner.visibleTexts(player).contains(words.get(0).original));
        assertTrue(AppRunner.visibleTexts(player).contains(words.get(0).mainTranslation));
        // No clip is on disk before play, so the existence checks after play show the clips were
        // fetched then.
        assertFalse(audioFile(words.get(0).originalWordId).exists());

        player.findViewById(R.id.player_button_play).performClick();
        final Word second = words.get(1);
        // The second word in the notification means the first word, original and translation, has
        // been played.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notificationTexts().contains(second.original);
            }
        });
        assertTrue(audioFile(words.get(0).originalWordId).exists());
        assertTrue(audioFile(words.get(0).translationWordId).exists());
        assertTrue(notificationTexts().contains(second.mainTranslation));
        AppRunner.screenshot(main, new File("target/player-main.png"));
        AppRunner.screenshot(player, new File("target/player.png"));

        // The notification's controls: pause, next while paused, play, dismiss.
        clickNotification(main, R.id.notification_play);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !EvneDorApplication.getWordsPlayer().isPlaying();
            }
        });
        clickNotification(main, R.id.notification_next);
        final Word third = words.get(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notificationTexts().contains(third.original);
            }
        });
        // Next while paused moves to the third word without resuming playback.
        assertFalse(EvneDorApplication.getWordsPlayer().isPlaying());
        clickNotification(main, R.id.notification_play);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Resuming has to fetch the third word's translation clip, so the wait covers both
                // that file and the playing state.
                return audioFile(third.translationWordId).exists() && EvneDorApplication.getWordsPlayer().isPlaying();
            }
        });
        clickNotification(main, R.id.notification_dismiss);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Dismiss both removes every notification and stops the player.
                return notifications().getAllNotifications().isEmpty() && !EvneDorApplication.getWordsPlayer().isPlaying();
            }
        });
    }

    /** Picks today's words (the card's "pick for me") after a first launch and opens the player. */
    static EvneDorActivity openPlayerAfterPickingWords() throws Exception {
        // The device's decoder: every clip lasts 400 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
        EvneDorActivity main = AppRunner.firstLaunch();
        AppRunner.click(main, R.id.button_skip_selection);
        // After the card's pick for me has filled today's words, the toolbar button opens the
        // player as a dialog.
        AppRunner.click(main, R.id.toolbar_player);
        return main;
    }

    static FlowFragment flow(EvneDorActivity main) {
        return (FlowFragment) main.getFragmentManager().findFragmentById(R.id.fragment_main);
    }

    static List<Word> todaysWords(EvneDorActivity main) {
        return flow(main).getFlowManager().getDayManagerForDay(FlowManager.getCurrentDay()).getDataSource().getAllWordsForDay();
    }

    static View playerWindow(EvneDorActivity main) {
        // The player is a dialog fragment; its window's decor view is the root searched for texts
        // and buttons.
        return flow(main).getPlayerFragment().getDialog().getWindow().getDecorView();
    }

    static File audioFile(int wordId) {
        // The path where these tests expect clips: the word id with .mp3 under app_audio in
        // Init.APP_DIR.
        return new File(Init.APP_DIR + "app_audio/" + wordId + ".mp3");
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((android.app.NotificationManager) EvneDorApplication.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The texts of the player notification as the status bar shows them. */
    static List<String> notificationTexts() {
        List<Notification> all = notifications().getAllNotifications();
        // An empty list instead of an exception lets waitFor poll before the notification exists.
        if (all.isEmpty())
            return new ArrayList<String>();
        // Only the first notification is read; its RemoteViews are inflated against the
        // application to get real views.
        return AppRunner.visibleTexts(all.get(0).contentView.apply(EvneDorApplication.app, null));
    }

    /** Taps a button of the player notification and runs the service its intent starts. */
    static void clickNotification(EvneDorActivity main, int id) {
        Notification notification = notifications().getAllNotifications().get(0);
        // The RemoteViews are inflated to get clickable views; clicking one fires the button's
        // intent, which the follow call then carries out.
        notification.contentView.apply(main, null).findViewById(id).performClick();
        AppRunner.follow(main);
    }

    /** Lets time pass (players, pauses between words, downloads) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition first, so a condition that already holds returns without
        // moving time. There are up to 1000 rounds of 100 ms looper time, about 100 s simulated,
        // each with a 20 ms real sleep.
        for (int i = 0; i < 1000; i++) {
            if (condition.call())
                return;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
