/*
 * Builds the card flow for check-mark mode from the list returned by getWordsForPager(), which
 * holds one test entry for each word still to be answered. Day initialization, finished word
 * selection and a repeat lap each end in createWordTestCards, which appends one card per entry. A
 * failed test turns the current card and any later test cards for that word into WORD cards, and
 * marks the word's entry TEST_FUCKED_UP. A correct answer drops the word's entry and its later
 * test cards, and adds a COMPLETED card once no entries are left.
 */
package com.evnedor.android.flow.cardflow.datasource;

import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard.EasyWordTestCardParams;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;

import java.util.Iterator;

public class CheckMarkDataSource extends DataSource {

    public CheckMarkDataSource(DayManager dayManager) {
        super(dayManager);
    }

    @Override
    protected void dayInitialized() {
        createWordTestCards();
    }

    @Override
    protected void wordSelectionFinished() {
        createWordTestCards();
    }

    @Override
    protected void repeatLapClicked() {
        // First appends a TEST entry for every word of the day, then emits cards for all entries,
        // including any entries that were already there.
        Iterator<Word> it = getAllWordsForDay().iterator();

        while(it.hasNext()) {
            Word word = it.next();
            EasyWordTestCardParams testCardParams = new EasyWordTestCardParams(EasyCard.CardType.TEST, word);
            getWordsForPager().add(testCardParams);
        }

        createWordTestCards();
    }

    @Override
    protected void testFuckedUp(EasyWordTestCard card) {
        // The card at the pager's current position is switched to WORD, so the failed word is
        // shown instead of being tested again right away.
        int currentItem = mDayManager.getCardFlowPager().getCurrentItem();
        setTypeForPosition(currentItem, EasyCard.CardType.WORD);

        Iterator<EasyWordTestCardParams> it = getWordsForPager().iterator();

        while(it.hasNext()) {
            EasyWordTestCardParams wordTestCardParams = it.next();
            // == matches the same Word object, not an equal one; only the first matching entry is
            // marked.
            if (wordTestCardParams.getWord() == card.getWord()) {
                wordTestCardParams.setType(EasyCard.CardType.TEST_FUCKED_UP);
                break;
            }
        }

        // The scan runs from the current position to the end, so cards already passed keep their
        // type.
        for (int i = mDayManager.getCardFlowPager().getCurrentItem(); i < getCardParamsForPosition().size() ; i++) {
            EasyCardParams cardParams = getCardParamsForPosition().get(i);
            if (cardParams instanceof EasyWordTestCardParams) {
                EasyWordTestCardParams wordTestCardParams = (EasyWordTestCardParams) cardParams;
                if (wordTestCardParams.getWord() == card.getWord()) {
                    cardParams.setType(EasyCard.CardType.WORD);
                }
            }
        }
    }

    @Override
    protected void testCorrect(EasyWordTestCard card) {
        Iterator<EasyWordTestCardParams> it = getWordsForPager().iterator();

        while(it.hasNext()) {
            EasyWordTestCardParams wordTestCardParams = it.next();
            if (wordTestCardParams.getWord() == card.getWord()) {
                getWordsForPager().remove(wordTestCardParams);
                break;
            }
        }

        for (int i = mDayManager.getCardFlowPager().getCurrentItem(); i < getCardParamsForPosition().size() ; i++) {
            EasyCardParams cardParams = getCardParamsForPosition().get(i);
            if (cardParams instanceof EasyWordTestCardParams) {
                EasyWordTestCardParams wordTestCardParams = (EasyWordTestCardParams) cardParams;
                if (wordTestCardParams.getWord() == card.getWord()) {
                    getCardParamsForPosition().remove(cardParams);
                }
            }
        }

        // An empty entry list means every word was answered correctly.
        if (getWordsForPager().size() == 0) {
            addCard(EasyCard.CardType.COMPLETED);
        }
    }

    @Override
    protected void createWordTestCards() {
        Iterator<EasyWordTestCardParams> it = getWordsForPager().iterator();

        while(it.hasNext()) {
            EasyWordTestCardParams wordTestCardParams = it.next();
            // Entries marked TEST_FUCKED_UP come out as WORD cards, and other entries keep their
            // type. Each card gets a new params object, so a later change to a card's type leaves
            // its entry alone.
            EasyCard.CardType easyCardType = EasyCard.CardType.TEST_FUCKED_UP == wordTestCardParams.getType() ?
                    EasyCard.CardType.WORD : wordTestCardParams.getType();
            EasyWordTestCardParams newWordTestCardParams = new EasyWordTestCardParams(easyCardType, wordTestCardParams.getWord());
            addCard(newWordTestCardParams);
        }
    }

}
