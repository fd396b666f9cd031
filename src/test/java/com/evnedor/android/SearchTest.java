/*
 * Walks one scenario through the word search dialog, where a found word's button places it
 * according to the calendar's state. It adds for today while day 1's selection card is open, for
 * tomorrow once today is chosen, for later once tomorrow holds ten words, and into Brain Boost
 * from that screen. searchFor takes the newest dialog and types a query; add finds a row by word
 * and button text, clicks it and checks the new button text; close dismisses the dialog. Results
 * are read from FutureWords, the CacheLayer study days and BrainBoostWords. Each step builds on
 * the state the previous steps left.
 */
package com.evnedor.android;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.android.brainboost.BrainBoostWords;
import com.evnedor.android.database.CacheLayer;
import com.evnedor.android.database.FutureWords;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.cardflow.cards.EasyNextDayCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordSelectCard;
import com.evnedor.android.flow.cardflow.selectionflow.cards.EasySelectionSearchCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Finding a word and adding it for today (while today's words are picked), for tomorrow,
 * for later once tomorrow is full, and to Brain Boost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Test
    public void aFoundWordGoesToTodayTomorrowLaterOrBrainBoost() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        // The drawer open after the first launch covers the flow, so it is closed before the cards
        // are clicked.
        main.getNavigationDrawer().closeDrawers();
        CacheLayer cache = EvneDorApplication.getCacheLayer();
        View today = FlowScreen.flow(main).getDayManagerForDay(1).getCardFlowPager();
        EasyWordSelectCard select = FlowScreen.find(today, EasyWordSelectCard.class);

        // Today, from the search card of the selection.
        FlowScreen.find(select, EasySelectionSearchCard.class).findViewById(R.id.open_search_button).performClick();
        Dialog search = searchFor(main, "casa");
        // A word added from the selection counts as the first of today's ten picks.
        Word casa = add(search, "casa", "Learn today", "Added for today");
        assertTrue(FutureWords.getTodayWords(main).getWords().contains((long) casa.wordPairId));
        assertEquals("Picked 1 of 10", ((TextView) select.findViewById(R.id.selected_words_tip)).getText().toString());
        close(main, search);
        // Skipping selection fills the rest of the day; casa must stay among the words stored for
        // study day 1.
        select.findViewById(R.id.button_skip_selection).performClick();
        FlowScreen.frames(main, 1000);
        assertTrue(WordSelectionTest.wordPairIds(cache.getWordsForStudyDay(1)).contains(casa.wordPairId));

        // With today's words chosen, the toolbar's search adds for tomorrow.
        main.findViewById(R.id.toolbar_search).performClick();
        // The query "ca" lists casa and other words. casa now shows "Already in calendar", so add
        // with no original takes the first row offering "Learn tomorrow".
        search = searchFor(main, "ca");
        assertEquals("Already in calendar", buttonOf(search, "casa").getText().toString());
        Word tomorrow = add(search, null, "Learn tomorrow", "Added");
        assertEquals(1, FutureWords.getTomorrowWords(main).getWords().size());
        assertTrue(FutureWords.getTomorrowWords(main).getWords().contains((long) tomorrow.wordPairId));
        EasyNextDayCard nextDay = FlowScreen.find(FlowScreen.flow(main).getDayManagerForDay(2).getCardFlowPager(),
                EasyNextDayCard.class);
        // Day 2's next-day card counts the word added for tomorrow as one pick.
        assertEquals("Picked 1 of 10", ((TextView) nextDay.findViewById(R.id.selected_words_tip)).getText().toString());
        close(main, search);

        // Once tomorrow has its ten words, a found word waits for a later day.
        FlowScreen.flow(main).selectDay(2, false);
        nextDay.findViewById(R.id.pick_words_for_tomorrow_button).performClick();
        FlowScreen.frames(main, 1000);
        nextDay.findViewById(R.id.button_skip_selection).performClick();
        FlowScreen.frames(main, 1000);
        assertEquals(10, FutureWords.getTomorrowWords(main).getWords().size());
        main.findViewById(R.id.toolbar_search).performClick();
        search = searchFor(main, "ca");
        Word later = add(search, null, "Learn later", "Added");
        // Tomorrow stays at ten, and the new word goes to the later list instead.
        assertEquals(10, FutureWords.getTomorrowWords(main).getWords().size());
        assertTrue(FutureWords.getLaterWords(main).getWords().contains((long) later.wordPairId));
        AppRunner.screenshot(search.getWindow().getDecorView(), new File("target/search-later.png"));
        close(main, search);

        // Brain Boost: its search finds the words of the calendar and adds them to it.
        main.findViewById(R.id.brainboost_bar).performClick();
        FlowScreen.frames(main, 500);
        // Brain Boost has its own add-words button, which opens the same search dialog.
        main.findViewById(R.id.brainboost_add_words_button).performClick();
        search = searchFor(main, "ca");
        assertFalse(BrainBoostWords.isWordInBrainBoost(casa.wordPairId));
        // casa is already in the calendar, yet Brain Boost offers it with "Add"; adding it puts it
        // into Brain Boost.
        add(search, "casa", "Add", "Added for today");
        assertTrue(BrainBoostWords.isWordInBrainBoost(casa.wordPairId));
    }

    /** The search dialog just opened, with the query typed. */
    static Dialog searchFor(EvneDorActivity main, String query) {
        // Frames run first so the dialog opened by the caller's click exists before the latest
        // dialog is taken.
        FlowScreen.frames(main, 300);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_view_edittext)).setText(query);
        // Frames after typing let the results list fill and lay out its rows.
        FlowScreen.frames(main, 500);
        return search;
    }

    /** Taps the learn button of the word (or of the first row showing that button text); returns the word. */
    static Word add(Dialog search, String original, String buttonText, String addedText) {
        ListView list = (ListView) search.findViewById(R.id.search_view_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView button = (TextView) list.getChildAt(i).findViewById(R.id.learn_button);
            // The word comes from the adapter, at the child's index shifted by the first visible
            // position.
            Word word = (Word) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            // A null original matches any word, so the first laid-out row with that button text is
            // chosen.
            if ((original == null || original.equals(word.original)) && buttonText.equals(button.getText().toString())) {
                button.performClick();
                // Settling lets the add complete before the row's button text is read again.
                AppRunner.settle();
                assertEquals(addedText, buttonOf(search, word.original).getText().toString());
                return word;
            }
        }
        throw new AssertionError("no row " + original + " with " + buttonText + " in " + AppRunner.visibleTexts(list));
    }

    static TextView buttonOf(Dialog search, String original) {
        ListView list = (ListView) search.findViewById(R.id.search_view_listview);
        // Rows are matched by the original text they show, and only among laid-out rows.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.text_orig)).getText().toString().equals(original))
                return (TextView) list.getChildAt(i).findViewById(R.id.learn_button);
        throw new AssertionError("no row " + original + " in " + AppRunner.visibleTexts(list));
    }

    static void close(EvneDorActivity main, Dialog search) {
        // After the close click, frames run so the dialog is gone before the next step opens
        // another one.
        search.findViewById(R.id.search_view_close_button).performClick();
        FlowScreen.frames(main, 300);
    }
}
