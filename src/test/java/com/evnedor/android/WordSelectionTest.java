/*
 * Drives the real selection screens inside a Robolectric run: picks words for study day 1 on the
 * welcome selection card and for day 2 on the next-day card, then relaunches the app and checks
 * the cache layer, the day's data source and the visible card texts against the picks. The steps
 * must run in order, because each section uses the DayManager, pager and word ids from the one
 * before. The clock zone is switched between the two launches so that the second launch lands on
 * day 2. The ids of today's words are kept from the first half so the second half can check that
 * tomorrow's set is disjoint from them and that day 1 is unchanged.
 */
package com.evnedor.android;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnedor.android.database.CacheLayer;
import com.evnedor.android.database.FutureWords;
import com.evnedor.android.database.models.List;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyNextDayCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordSelectCard;
import com.evnedor.android.flow.cardflow.selectionflow.CardSelectionPager;
import com.evnedor.android.flow.cardflow.selectionflow.cards.EasySelectionWordCard;
import com.evnedor.android.preferences.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Picking today's and tomorrow's words on the selection cards, by level and course, by hand
 * or "Pick for me"; today's become the day's word cards, tomorrow's those of the next day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordSelectionTest {

    @Test
    public void pickedWordsBecomeTodaysCardsAndTomorrowsWordsTheNextDaysCards() throws Exception {
        FlowScreen.liveIn(FlowScreen.YESTERDAY_ZONE);
        EvneDorActivity main = AppRunner.firstLaunch();
        CacheLayer cache = EvneDorApplication.getCacheLayer();
        // Study days are numbered from 1, so day 1 is the day of the first launch.
        DayManager today = FlowScreen.flow(main).getDayManagerForDay(1);

        // Today: the welcome card's Start leads to the selection, which moves past its search card.
        today.getCardFlowPager().findViewById(R.id.card_welcome_city_start).performClick();
        // Each FlowScreen.frames call gives the animations and pager moves time to finish before
        // the next view lookup. Shorter waits can leave the card or the spinner result not yet in
        // place.
        FlowScreen.frames(main, 1500);
        EasyWordSelectCard select = FlowScreen.find(today.getCardFlowPager(), EasyWordSelectCard.class);
        CardSelectionPager pager = (CardSelectionPager) select.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        // Another level brings that level's words; the user swipes on and learns one of them.
        List elementary = levelNamed(cache.getListsInfoForCurrentLanguagePair(List.ListType.BASE), "Elementary");
        ((Spinner) select.findViewById(R.id.complexity_value)).setSelection(
                List.getListIndex(elementary.id, cache.getListsInfoForCurrentLanguagePair(List.ListType.BASE)));
        FlowScreen.frames(main, 1000);
        assertEquals(elementary.id, SettingsManager.getCurrentBaseListId(main));
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        FlowScreen.frames(main, 100);
        // The word card on screen is found by its tag, the pager position plus 10000. With the
        // pager at position 2, the lookup is for tag 10002.
        Word picked = ((EasySelectionWordCard) pager.findViewWithTag(pager.getCurrentItem() + 10000)).getWord();
        // The check looks at only the first 100 unscheduled pairs of the level. If the list has
        // more, a picked word beyond them would fail this assertion.
        assertTrue(cache.getUnscheduledWordPairs(elementary.id, 100).contains(picked.wordPairId));
        pager.findViewWithTag(pager.getCurrentItem() + 10000).findViewById(R.id.pick_word_button).performClick();
        FlowScreen.frames(main, 500);
        assertEquals("Picked 1 of 10", ((TextView) select.findViewById(R.id.selected_words_tip)).getText().toString());

        // "Pick for me" picks the other nine; the ten are today's words, shown as the day's cards.
        select.findViewById(R.id.button_skip_selection).performClick();
        FlowScreen.frames(main, 1000);
        ArrayList<Integer> todays = wordPairIds(cache.getWordsForStudyDay(1));
        // Copying into a HashSet catches duplicates. Ten ids with a repeat would give a size of 9.
        assertEquals(10, new HashSet<Integer>(todays).size());
        assertTrue(todays.contains(picked.wordPairId));
        // A word the user learns is not recorded as refused.
        assertEquals(Word.WordPairState.SELECTED, cache.getWordPairState(picked.wordPairId));
        // This checks the count the day's card flow reports, independent of the cache query above.
        assertEquals(10, today.getDataSource().getTotalWordsCount());
        assertTrue(showsOneOf(today.getCardFlowPager(), cache.getWordsForStudyDay(1)));

        // Tomorrow: one word picked by hand, then a course for the rest, picked by "Pick for me".
        FlowScreen.flow(main).selectDay(2, false);
        FlowScreen.frames(main, 500);
        EasyNextDayCard nextDay = FlowScreen.find(FlowScreen.flow(main).getDayManagerForDay(2).getCardFlowPager(),
                EasyNextDayCard.class);
        nextDay.findViewById(R.id.pick_words_for_tomorrow_button).performClick();
        FlowScreen.frames(main, 1500);
        CardSelectionPager tomorrowPager = (CardSelectionPager) nextDay.findViewById(R.id.pager);
        View card = tomorrowPager.findViewWithTag(tomorrowPager.getCurrentItem() + 10000);
        Word pickedForTomorrow = ((EasySelectionWordCard) card).getWord();
        card.findViewById(R.id.pick_word_button).performClick();
        FlowScreen.frames(main, 500);
        // The course is taken as the first TEST list, while the spinner below selects position 1.
        // The checks at the end only hold if that position is this list.
        List course = cache.getListsInfoForCurrentLanguagePair(List.ListType.TEST).get(0);
        ((Spinner) nextDay.findViewById(R.id.course_value)).setSelection(1);
        FlowScreen.frames(main, 1000);
        nextDay.findViewById(R.id.button_skip_selection).performClick();
        FlowScreen.frames(main, 1000);
        ArrayList<Long> tomorrows = FutureWords.getTomorrowWords(main).getWords();
        assertEquals(10, tomorrows.size());
        assertTrue(tomorrows.contains((long) pickedForTomorrow.wordPairId));
        // This is read after the picks, so it holds the course's pairs that are still unscheduled.
        ArrayList<Integer> inCourse = cache.getUnscheduledWordPairs(course.id, 100);
        // Each of tomorrow's ids must be either the hand-picked word or from the chosen course,
        // and none may repeat a day-1 word.
        for (long id : tomorrows) {
            assertTrue(id == pickedForTomorrow.wordPairId || inCourse.contains((int) id));
            assertFalse(todays.contains((int) id));
        }
        // The delta of 0 requires the finished text to be fully shown, not still fading in.
        assertEquals(1f, nextDay.findViewById(R.id.word_pick_finished_text).getAlpha(), 0f);
        AppRunner.screenshot(main, new File("target/word-selection-tomorrow.png"));

        // The next day they are that day's words and its cards.
        FlowScreen.liveIn(FlowScreen.TODAY_ZONE);
        // Relaunching after the zone switch makes the app start on the next day.
        Activity nextMorning = AppRunner.launch();
        FlowScreen.frames(nextMorning, 500);
        ArrayList<Integer> dayTwo = wordPairIds(cache.getWordsForStudyDay(2));
        // The Longs are converted first because a HashSet<Long> never equals a HashSet<Integer>:
        // Long.equals(Integer) is false even for the same number.
        assertEquals(new HashSet<Integer>(toInts(tomorrows)), new HashSet<Integer>(dayTwo));
        DayManager dayTwoManager = FlowScreen.flow(nextMorning).getDayManagerForDay(2);
        assertEquals(10, dayTwoManager.getDataSource().getTotalWordsCount());
        assertTrue(showsOneOf(dayTwoManager.getCardFlowPager(), cache.getWordsForStudyDay(2)));
        // Today's words stay where they were.
        assertEquals(new HashSet<Integer>(todays), new HashSet<Integer>(wordPairIds(cache.getWordsForStudyDay(1))));
        AppRunner.screenshot(nextMorning, new File("target/word-selection-next-day.png"));
    }

    /** Whether the day's cards show one of the words (the pager holds only the cards near the current one). */
    static boolean showsOneOf(View cardPager, ArrayList<Word> words) {
        // Only views the pager currently holds are searched, so one matching word is enough.
        java.util.List<String> texts = AppRunner.visibleTexts(cardPager);
        for (Word word : words)
            if (texts.contains(word.original))
                return true;
        return false;
    }

    static List levelNamed(ArrayList<List> lists, String name) {
        for (List list : lists)
            if (list.toString().equals(name))
                return list;
        // The failure message lists every level's toString, which helps when the level names
        // change.
        throw new AssertionError("no level " + name + " in " + lists);
    }

    static ArrayList<Integer> wordPairIds(ArrayList<Word> words) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Word word : words)
            ids.add(word.wordPairId);
        return ids;
    }

    static ArrayList<Integer> toInts(ArrayList<Long> ids) {
        ArrayList<Integer> ints = new ArrayList<Integer>();
        // The narrowing cast keeps the low 32 bits, so ids are expected to fit an int.
        for (long id : ids)
            ints.add((int) id);
        return ints;
    }
}
