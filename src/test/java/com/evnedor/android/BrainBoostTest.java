/*
 * Runs the Brain Boost flow end to end on a first launch. It adds every word the search dialog
 * lists, opens and closes the card browser, then steps through the card pager until the completed
 * card appears. It answers each test card along the way and sums the points each answer shows. The
 * two helpers read the points a test card displays and reach the search dialog's views.
 */
package com.evnedor.android;

import android.view.View;
import android.widget.ListView;

import com.evnedor.android.brainboost.BrainBoostFragment;
import com.evnedor.android.brainboost.BrainBoostWords;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.flow.search.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Brain Boost: add ten words of the days studied, browse their cards, take the tests and
 * reach the completed card with the score.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrainBoostTest {

    @Test
    public void addTenWordsBrowseThemAndPassTheTestsToTheCompletedCard() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        AppRunner.click(main, R.id.button_skip_selection);
        AppRunner.click(main, R.id.brainboost_bar);
        CardsUser.pass(1000);
        assertTrue(AppRunner.visibleTexts(main).contains("Pick 10 words more to begin"));

        // Add words: the search lists the words of the days studied.
        AppRunner.click(main, R.id.brainboost_add_words_button);
        View search = searchWindow(main);
        ListView results = (ListView) search.findViewById(R.id.search_view_listview);
        // getCount is read on every pass, and each row is scrolled into view before its learn
        // button is tapped.
        for (int i = 0; i < results.getCount(); i++) {
            results.setSelection(i);
            CardsUser.pass(100);
            // A ListView holds child views only for its visible rows, so the adapter position is
            // turned into a child index by subtracting the first visible position. For example,
            // position 12 with the list scrolled to 8 is child 4.
            View row = results.getChildAt(i - results.getFirstVisiblePosition());
            row.findViewById(R.id.learn_button).performClick();
        }
        // Ten words must be stored after every listed row has been added.
        assertEquals(10, BrainBoostWords.getBrainBoostWordsIds().size());
        search.findViewById(R.id.search_view_close_button).performClick();
        CardsUser.pass(1000);
        assertTrue(AppRunner.visibleTexts(main).contains("Begin the tests"));
        AppRunner.screenshot(main, new File("target/brainboost-intro.png"));

        // Browse the cards, then close.
        BrainBoostFragment boost = main.getBrainBoostFragment();
        AppRunner.click(main, R.id.brainboost_scroll_cards_button);
        CardsUser.pass(1000);
        AppRunner.screenshot(main, new File("target/brainboost-cards.png"));
        assertTrue(AppRunner.visibleTexts(main).contains(BrainBoostWords.getBrainBoostWords().get(0).original));
        main.findViewById(R.id.brainboost_close).performClick();
        CardsUser.pass(1000);

        AppRunner.click(main, R.id.brainboost_begin_button);
        CardsUser.pass(1000);
        // The tests: the first answered wrongly, the rest rightly; the score adds up the points
        // each answer showed.
        int tests = 0;
        int shownPoints = 0;
        // The 200-step cap stops a loop that never reaches the completed card. Non-test cards are
        // skipped by scrolling on.
        for (int step = 0; step < 200; step++) {
            int position = boost.getCardFlowPager().getCurrentItem();
            EasyCard card = boost.getCardAtPosition(position);
            if (card.getCardType() == EasyCard.CardType.COMPLETED)
                break;
            if (card.getCardType() == EasyCard.CardType.TEST) {
                if (tests == 0)
                    AppRunner.screenshot(main, new File("target/brainboost-test.png"));
                // Only the first test gets a wrong answer, since tests is still 0 then.
                CardsUser.answer((EasyWordTestCard) card, tests > 0);
                // The points are read right after answering, while the card still shows them.
                shownPoints += shownPoints(card);
                tests++;
            } else {
                boost.getCardFlowPager().scrollToNext();
            }
            // Time passes between steps so the card's feedback and the pager's move can run before
            // the next card is read.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        }
        assertEquals(41, tests);
        List<String> completed = AppRunner.visibleTexts(main);
        AppRunner.screenshot(main, new File("target/brainboost-completed.png"));
        // The completed card must show the exact sum of the per-answer points, negatives included.
        assertTrue(completed.contains(String.valueOf(shownPoints)));
        AppRunner.click(main, R.id.finish_lap);
        assertTrue(AppRunner.visibleTexts(main).contains("Begin the tests"));
    }

    /** The points the card shows for the answer just given, e.g. "+5" or "-2". */
    static int shownPoints(EasyCard card) {
        // Polls for up to 20 times 100 ms, because the points text may only appear after the
        // answer's animation.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (String text : AppRunner.visibleTexts(card)) {
                // Matches a signed number followed by the fixed suffix. A text "+5 …" gives group
                // "+5", which is parsed as 5. A "-2" keeps its sign.
                Matcher m = Pattern.compile("([+-]\\d+) очк\\.").matcher(text);
                if (m.find())
                    return Integer.parseInt(m.group(1).replace("+", ""));
            }
        }
        throw new AssertionError("no points shown");
    }

    static View searchWindow(EvneDorActivity main) {
        // The search fragment is shown as a dialog, so its views live in the dialog window's decor
        // view, not in the activity's.
        return AccountTest.fragment(main, SearchFragment.class).getDialog().getWindow().getDecorView();
    }
}
