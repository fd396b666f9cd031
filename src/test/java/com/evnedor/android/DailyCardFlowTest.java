/*
 * Drives the daily card flow after a first launch, from the welcome card through word cards, their
 * menus and the toolbar, to tomorrow's page. englishForRussianSpeakers takes a fresh app through
 * consent, language choice and the intro. FlowUser.toTodaysCards then closes the drawer and
 * records the screen that FlowUser.wait draws. Every tap or swipe goes through FlowUser, which
 * waits and runs frames afterwards. Audio is checked through FlowUser.played. Today's words are
 * checked against the cache layer through todaysWordPairIds, which reloads the days info before
 * each read.
 */
package com.evnedor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.flow.player.PlayerFragment;
import com.evnedor.android.flow.search.SearchFragment;
import com.evnedor.android.flow.views.EasyProgressBar;
import com.evnedor.android.inner.Init;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily card flow after a first launch: today's word cards and the toolbar above them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowRevealAnimator.class)
public class DailyCardFlowTest {

    @Test
    public void todaysWordCardsAndTheToolbar() throws Exception {
        // englishForRussianSpeakers must come first because it installs FlowUser.prepare before
        // the app launches. Audio playback is then recorded in FlowUser.played, and each file
        // lasts 300 ms.
        EvneDorActivity main = FlowUser.toTodaysCards(englishForRussianSpeakers());
        // texts skips hidden and fully transparent views, so after a first launch exactly these
        // two day titles must be showing.
        assertEquals(Arrays.asList("Today", "Tomorrow"), FlowUser.texts(main.findViewById(R.id.day_titles_scrollview)));

        // the welcome card, then the words picked for today by "Pick for me"
        FlowUser.tap(main, R.id.card_welcome_city_start);
        // Skipping the selection lets the app pick today's words. Each tap waits 1500 ms for the
        // card's animation.
        FlowUser.tap(main, R.id.button_skip_selection);
        // swipeUp drags from 80% to 20% of the window height in ten moves, then waits 1500 ms.
        FlowUser.swipeUp(main);
        EasyWordTestCard card = (EasyWordTestCard) FlowUser.card(main);
        Word word = card.getWord();
        // Day 1 must hold ten word pairs, and the card shown must be one of them.
        assertEquals(10, todaysWordPairIds().size());
        assertTrue(todaysWordPairIds().contains(word.wordPairId));
        AppRunner.screenshot(main, new File("target/flow-word.png"));
        // texts lists the card's texts in layout order, so this also fixes the order of the word,
        // translation and the two buttons.
        assertEquals(Arrays.asList(word.original, word.mainTranslation, "Examples", "Boost"), FlowUser.texts(card));

        // a tap on the translation turns it round to the transcription, and back
        card.findViewById(R.id.text_trans).performClick();
        FlowUser.wait(500);
        assertEquals(Arrays.asList(word.original, "[" + word.transcription + "]", "Examples", "Boost"), FlowUser.texts(card));
        // Without this check an empty transcription would still pass the bracketed assertion above
        // as "[]".
        assertFalse(word.transcription.isEmpty());
        card.findViewById(R.id.text_transcription).performClick();
        FlowUser.wait(500);
        assertTrue(FlowUser.texts(card).contains(word.mainTranslation));

        // the audio button: the word's audio is downloaded from the server and played, then
        // played from its file
        File audio = new File(Init.APP_DIR + "app_audio/" + word.originalWordId + ".mp3");
        // The file must be absent so that the first press takes the download path.
        assertFalse(audio.exists());
        card.findViewById(R.id.play_button).performClick();
        FlowUser.wait(1000);
        assertTrue(audio.exists());
        // Exactly one playback so far, and it is of the saved file's path, so the download
        // finished before anything was played.
        assertEquals(Arrays.asList(DataSource.toDataSource(audio.getPath())), FlowUser.played);
        card.findViewById(R.id.play_button).performClick();
        // This is checked before any wait, so the second press plays the stored file at once.
        assertEquals(2, FlowUser.played.size());
        assertEquals(DataSource.toDataSource(audio.getPath()), FlowUser.played.get(1));
        // The wait lets the 300 ms playback end before the next step.
        FlowUser.wait(500);

        // the check mark turns the card to its test-ready face and counts the word in the progress bar
        FlowUser.tap(main, R.id.checkmark_button);
        assertTrue(FlowUser.texts(card).contains("Next: pick the translation"));
        assertEquals(EasyCard.CardType.TEST, FlowUser.day(main).getDataSource().getWordForPagerCardType(word));
        // EasyProgressBar.BLUE read from today's bar equals 1 once one word is checked.
        assertEquals(1f, EasyProgressBar.BLUE.get(FlowUser.day(main).getProgressBar()), 0f);

        // offline, the next word is spoken
        FlowUser.swipeUp(main);
        card = (EasyWordTestCard) FlowUser.card(main);
        assertNotEquals(word.wordPairId, card.getWord().wordPairId);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline. The old network is kept and
        // restored after the check, so the report step below can still reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        card.findViewById(R.id.play_button).performClick();
        FlowUser.wait(500);
        // With no network and no audio file, the word's original is passed to text to speech
        // instead.
        assertEquals(card.getWord().original, shadowOf(main.getTextToSpeechInstance()).getLastSpokenText());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // the context menu replaces the word, on the card and among today's words
        Word replaced = card.getWord();
        card.findViewById(R.id.context_menu_button).performClick();
        FlowUser.wait(300);
        // The latest dialog is the context menu opened just above.
        ShadowDialog.getLatestDialog().findViewById(R.id.replace_layout).performClick();
        FlowUser.wait(1500);
        card = (EasyWordTestCard) FlowUser.card(main);
        Word replacement = card.getWord();
        assertNotEquals(replaced.wordPairId, replacement.wordPairId);
        assertTrue(FlowUser.texts(card).containsAll(Arrays.asList(replacement.original, replacement.mainTranslation)));
        // Replacing swaps one pair for another, so the day still holds ten pairs.
        assertFalse(todaysWordPairIds().contains(replaced.wordPairId));
        assertTrue(todaysWordPairIds().contains(replacement.wordPairId));
        assertEquals(10, todaysWordPairIds().size());

        // ... and reports a word to the server
        card.findViewById(R.id.context_menu_button).performClick();
        FlowUser.wait(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.report_layout).performClick();
        FlowUser.wait(300);
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first reason in the report dialog's list.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        // Polls up to 40 times, 250 ms apart (about 10 s), for the server's reply toast.
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++)
            FlowUser.wait(250);
        assertEquals(main.getString(R.string.report_menu_sent), ShadowToast.getTextOfLatestToast());

        // the toolbar's buttons: the calendar panel, search and the player
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.toolbar).getParent().getParent();
        main.findViewById(R.id.toolbar_calendar).performClick();
        FlowUser.wait(1000);
        assertTrue(panel.isPanelExpanded());
        main.findViewById(R.id.toolbar_calendar).performClick();
        FlowUser.wait(1000);
        assertFalse(panel.isPanelExpanded());
        main.findViewById(R.id.toolbar_search).performClick();
        FlowUser.wait(1000);
        // Search and the player are checked one at a time, and each dialog is dismissed before the
        // next button is pressed.
        assertTrue(shown(main) instanceof SearchFragment);
        shown(main).dismiss();
        FlowUser.wait(500);
        main.findViewById(R.id.toolbar_player).performClick();
        FlowUser.wait(1000);
        assertTrue(shown(main) instanceof PlayerFragment);
        shown(main).dismiss();
        FlowUser.wait(500);

        // the days pager turns to tomorrow, which offers tomorrow's words
        FlowUser.swipeLeft(main);
        // Day numbers start at 1 for today, so 2 means the pager moved to tomorrow.
        assertEquals(2, FlowManager.getCurrentDay());
        assertEquals(EasyCard.CardType.NEXT_DAY, FlowUser.card(main).getCardType());
        // ... and its title stands in the middle of the toolbar
        View tomorrow = ((ViewGroup) main.findViewById(R.id.day_titles_scrollview)).getChildAt(1);
        int[] at = new int[2];
        tomorrow.getLocationInWindow(at);
        // The title's centre must equal half the window width. For example, a 1080 px window needs
        // a title whose left edge plus half its width is 540.
        assertEquals(main.getWindow().getDecorView().getWidth() / 2, at[0] + tomorrow.getWidth() / 2);
        AppRunner.screenshot(main, new File("target/flow-tomorrow.png"));
    }

    /** The word pairs the app keeps for study day 1, read as the day's cards read them. */
    static List<Integer> todaysWordPairIds() {
        // Refreshing the days cache first means a word replaced moments before is already
        // reflected.
        EvneDorApplication.getCacheLayer().updateDaysInfoCache();
        List<Integer> ids = new ArrayList<Integer>();
        for (Word word : EvneDorApplication.getCacheLayer().getWords(
                EvneDorApplication.getCacheLayer().getDayByDayNumber(1).getWordIds(), true))
            ids.add(word.wordPairId);
        return ids;
    }

    private static DialogFragment shown(Activity main) {
        // Returns null if no fragment has this tag. It throws ClassCastException if the fragment
        // found is not a DialogFragment.
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("");
    }

    /** Consent, then English as the studied language for a Russian speaker, then the intro. */
    static Activity englishForRussianSpeakers() throws Exception {
        // prepare must run before the launch below so the media info provider is in place when the
        // app first plays audio.
        FlowUser.prepare();
        Activity screen = AppRunner.click(AppRunner.launch(), R.id.personal_data_accept);
        FirstLaunchTest.choose(screen, R.id.button_translation_language, "Russian");
        FirstLaunchTest.choose(screen, R.id.button_original_language, "English");
        return AppRunner.throughIntro(AppRunner.click(screen, R.id.button_languages_selected));
    }
}
