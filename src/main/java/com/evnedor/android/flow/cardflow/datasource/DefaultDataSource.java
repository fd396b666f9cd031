/*
 * Lays out a fixed card sequence in which each word's WORD card is followed one word later by its
 * TEST card, and the sequence ends with a COMPLETED card. A repeat lap adds only the TEST cards
 * and a new COMPLETED card. A failed test re-queues that word's test before the final card.
 */
package com.evnedor.android.flow.cardflow.datasource;

import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;

public class DefaultDataSource extends DataSource {

    public DefaultDataSource(DayManager dayManager) {
        super(dayManager);
    }

    @Override
    public void dayInitialized() {
        createCards(false);
    }

    @Override
    public void wordSelectionFinished() {
        createCards(false);
    }

    @Override
    public void repeatLapClicked() {
        createCards(true);
    }

    @Override
    protected void createWordTestCards() {
        return;
    }

    @Override
    public void testFuckedUp(EasyWordTestCard eWC) {
        // Removes the last card, which createCards leaves as COMPLETED, appends a TEST card for
        // the failed word and a new COMPLETED card, then shows the word on the current card.
        removeCard(getCardsCount() - 1);
        addCard(EasyCard.CardType.TEST, eWC.getWord());
        addCard(EasyCard.CardType.COMPLETED);
        int currentItem = mDayManager.getCardFlowPager().getCurrentItem();
        setTypeForPosition(currentItem, EasyCard.CardType.WORD);
    }

    @Override
    protected void testCorrect(EasyWordTestCard card) {
        return;
    }

    public void createCards(boolean anotherLap) {
        // With no words, no cards are added, not even COMPLETED.
        if (getWordsCount() == 0) return;

        if (!anotherLap) addCard(EasyCard.CardType.WORD, getWord(0));

        // For words w0, w1, w2 the loop runs i = 0..3, so the full sequence is WORD w0, WORD w1,
        // TEST w0, WORD w2, TEST w1, TEST w2, COMPLETED. With anotherLap set, the WORD cards are
        // skipped, which leaves TEST w0, TEST w1, TEST w2, COMPLETED.
        for (int i = 0; i < (getWordsCount() - 1) * 2; i++) {
            if (i % 2 == 0) {
                if (!anotherLap) addCard(EasyCard.CardType.WORD, getWord(i / 2 + 1));
            } else {
                addCard(EasyCard.CardType.TEST, getWord(i / 2));
            }
        }

        addCard(EasyCard.CardType.TEST, getWord(getWordsCount() - 1));
        addCard(EasyCard.CardType.COMPLETED);
    }

}
