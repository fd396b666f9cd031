/*
 * Drives the main activity through one Robolectric scenario: the drawer is toggled with the menu
 * key, a reminder start time is picked in the settings screen and read back through
 * SettingsManager, a feedback message is sent until its activity finishes, and then each drawer
 * entry is opened and left with Back. All of it runs on the main looper through AppRunner's
 * helpers, which step frames, press keys, follow started activities and write screenshots into
 * target/. The drawer loop depends on order: each round ends by reopening the drawer with menuKey,
 * so every entry is clicked from an open drawer. The subscription entry stays last because the
 * choreographer is paused from it onward.
 */
package com.evnedor.android;

import android.app.Activity;
import android.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.android.account.AccountFragment;
import com.evnedor.android.account.languages.LanguagesFragment;
import com.evnedor.android.brainboost.BrainBoostFragment;
import com.evnedor.android.flow.FlowFragment;
import com.evnedor.android.leaderboard.LeaderboardFragment;
import com.evnedor.android.preferences.SettingsActivity;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's drawer (the menu key toggles it) and the screens of its entries; Back
 * returns to the flow; the settings screen and the feedback screen do their work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppRunner.ShadowBackActivity.class)
public class MainScreenTest {

    @Test
    public void drawerEntriesShowTheirScreensBackReturnsSettingsAndFeedbackWork() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        // 500 frames let the drawer's opening animation finish before its state is asserted.
        AppRunner.runFrames(main, 500);
        // the first start shows the drawer; the menu key closes and opens it
        assertTrue(main.getNavigationDrawer().isDrawerOpen(Gravity.LEFT));
        menuKey(main);
        assertFalse(main.getNavigationDrawer().isDrawerOpen(Gravity.LEFT));
        // This screenshot is taken while the drawer is closed, so it shows the bare flow.
        AppRunner.screenshot(main, new File("target/main-flow.png"));
        menuKey(main);
        assertTrue(main.getNavigationDrawer().isDrawerOpen(Gravity.LEFT));

        // settings: the reminders' start time, chosen in its dialog, is what SettingsManager reads
        Activity settings = AppRunner.click(main, R.id.settings_button);
        assertEquals(SettingsActivity.class, settings.getClass());
        AppRunner.runFrames(settings, 300);
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        int position = rowWithText(list, settings.getString(R.string.settings_reminders_show_from));
        // performItemClick needs the child view, and child views are indexed from the first
        // visible row, so the adapter position is shifted back. For example, position 5 with first
        // visible row 2 clicks child 3.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        AppRunner.runFrames(settings, 300);
        // Clicking the row opens an AlertDialog of times; the most recent dialog supplies the list
        // to pick from.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int choice = rowWithText(choices, "12:00");
        choices.performItemClick(choices.getChildAt(choice), choice, choices.getItemIdAtPosition(choice));
        AppRunner.runFrames(settings, 300);
        // Both the stored preference and the row's summary text have to reflect the choice.
        assertEquals("12:00", SettingsManager.getNotificationsTimeFrom(settings));
        assertTrue(AppRunner.visibleTexts(settings).contains("12:00"));
        AppRunner.screenshot(settings, new File("target/settings.png"));
        // Back finishes the settings activity, leaving the main activity underneath it.
        AppRunner.pressKey(settings, KeyEvent.KEYCODE_BACK);
        assertTrue(settings.isFinishing());

        // feedback: the server takes the text, and the screen says so and closes
        Activity feedback = AppRunner.click(main, R.id.feedback_button);
        assertEquals(FeedbackActivity.class, feedback.getClass());
        ((EditText) feedback.findViewById(R.id.feedback_message)).setText("The cards are great");
        AppRunner.click(feedback, R.id.feedback_send);
        // Sending goes to the local server and is not finished on return. Up to 40 settle rounds
        // run, stopping early once the activity finishes, so a reply that never comes fails the
        // next assertion instead of hanging the test.
        for (int i = 0; i < 40 && !feedback.isFinishing(); i++)
            AppRunner.settle();
        assertTrue(feedback.isFinishing());
        // The toast is compared with the string resource, not a literal, so the check holds in any
        // locale.
        assertEquals(main.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());

        // the screens of the drawer; the subscription screen comes last: its purchase slider's hint
        // wobbles without end, which Robolectric's self-advancing frames would follow for good, so
        // from there on frames come only as runFrames steps them
        assertTrue(main.getNavigationDrawer().isDrawerOpen(Gravity.LEFT));
        // These are three parallel arrays: the same index gives an entry's button, the fragment
        // class it shows and its toolbar title.
        int[] entries = { R.id.account_bar, R.id.leaderboard_bar, R.id.brainboost_bar, R.id.languages_bar, R.id.subscription_bar };
        Class<?>[] screens = { AccountFragment.class, LeaderboardFragment.class, BrainBoostFragment.class, LanguagesFragment.class,
                SubscriptionFragment.class };
        String[] titles = { "Account", "Leaderboard", "Brain boost", "Languages", "Subscription" };
        for (int i = 0; i < entries.length; i++) {
            // The choreographer is paused just before the subscription click and is never resumed
            // in this test.
            if (screens[i] == SubscriptionFragment.class)
                ShadowChoreographer.setPaused(true);
            main.findViewById(entries[i]).performClick();
            AppRunner.runFrames(main, 500);
            // The fragment_main container holds whichever screen is current, so its class shows
            // which entry won.
            Fragment shown = main.getFragmentManager().findFragmentById(R.id.fragment_main);
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.getView().isShown());
            assertEquals(titles[i], ((TextView) shown.getView().findViewById(R.id.toolbar_title)).getText().toString());
            assertFalse(main.getNavigationDrawer().isDrawerOpen(Gravity.LEFT));
            AppRunner.screenshot(main, new File("target/main-" + screens[i].getSimpleName() + ".png"));

            AppRunner.pressKey(main, KeyEvent.KEYCODE_BACK);
            AppRunner.runFrames(main, 300);
            shown = main.getFragmentManager().findFragmentById(R.id.fragment_main);
            assertEquals(FlowFragment.class, shown.getClass());
            assertTrue(shown.getView().isShown());
            // Back both restores the flow fragment and sets the recorded current fragment in
            // EasyAppStateManager back to MAIN.
            assertEquals(EasyAppStateManager.EasyFragmentName.MAIN, EasyAppStateManager.getCurrentFragment());
            // Reopens the drawer so the next round clicks its entry from the same state as the
            // first round.
            menuKey(main);
        }
    }

    /** The position of the list's row whose texts include this one (rows laid out by a frame). */
    static int rowWithText(ListView list, String text) {
        // Only rows that are laid out as children are searched, so a row that is out of view is
        // not found, and the search ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<String>();
            AppRunner.collectTexts(list.getChildAt(i), texts);
            if (texts.contains(text))
                return list.getFirstVisiblePosition() + i;
        }
        throw new AssertionError("no row " + text + " in " + list);
    }

    /**
     * Runs 500 frames after the key press so the drawer animation completes before callers check
     * isDrawerOpen.
     */
    static void menuKey(Activity activity) {
        AppRunner.pressKey(activity, KeyEvent.KEYCODE_MENU);
        AppRunner.runFrames(activity, 500);
    }

}
