/*
 * Keeps the ordered list of card parameters that the brain boost pager shows, and switches that
 * list between an intro card, an endless run of word cards and a scored test sequence.
 * BrainBoostFragment owns this object and the pager adapter. The adapter asks for types, params
 * and the count by position, while the mode setter and the test callbacks edit the list and then
 * call notifyDataSetChanged on the adapter. The pager finds card views by their position tag, so
 * list positions and pager positions must stay in step.
 */
package com.evnedor.android.brainboost;

import android.content.Context;

import com.evnedor.android.brainboost.cards.EasyBrainBoostWordTestCard;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard.EasyWordTestCardParams;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.flow.cardflow.tests.WordTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BrainBoostDataSource {

    public enum BrainBoostMode {
        WORD_CARDS,
        WORD_TESTS,
        NONE;
    }

    /**
     * Decides how getCardsCount answers and which cards setBrainBoostMode builds; it starts as
     * NONE.
     */
    private BrainBoostMode mBrainBoostMode;

    private final Context mContext;
    private ArrayList<EasyCardParams> mCardParamsForPosition;
    private BrainBoostFragment mFragment;
    /**
     * Maps each word's wordPairId to how many of its tests were passed, starting at -1. Only
     * createTestCards builds it, so the test lookups need that call first.
     */
    private HashMap<Integer, Integer> mPassedTestsForWord;
    private int mTotalTests;
    private int mPassedTests;
    private int mScore;

    public BrainBoostDataSource(Context context, BrainBoostFragment fragment) {
        mContext = context;
        mCardParamsForPosition = new ArrayList<EasyCardParams>();
        mFragment = fragment;
        mBrainBoostMode = BrainBoostMode.NONE;
        initialize();
    }

    public void setBrainBoostMode(BrainBoostMode mode) {
        mBrainBoostMode = mode;
        switch (mode) {
            // The intro card stays at position 0, so scrolling to the next page makes
            // getViewTypeForPosition run past the list end and append word cards.
            case WORD_CARDS:
                mFragment.getCardFlowAdapter().notifyDataSetChanged();
                mFragment.getCardFlowPager().scrollToNext();
                mFragment.showCloseButton();
                mFragment.hideProgressBar();
                break;
            // Test cards are appended after the intro card, which stays at position 0, so
            // scrollToNext lands on the first word card.
            case WORD_TESTS:
                mScore = 0;

                mPassedTests = 0;
                mFragment.getProgressBar().resetWordsCount(true);

                // createTestCards gives every word four test cards, so the total is the word count
                // times 4, the same figure showProgressBar gives the bar.
                mTotalTests = BrainBoostWords.getBrainBoostWordsStringSet().size() * 4;
                createTestCards();
                mFragment.getCardFlowAdapter().notifyDataSetChanged();
                mFragment.getCardFlowPager().scrollToNext();
                mFragment.showCloseButton();

                mFragment.showProgressBar();

                break;
            // Drops every card, rebuilds just the intro and re-enables scrolling, so a locked
            // pager can move again.
            case NONE:
                removeAllCards();
                addCard(EasyCard.CardType.BRAINBOOST_INTRO);
                mFragment.getCardFlowAdapter().notifyDataSetChanged();
                mFragment.hideCloseButton();
                mFragment.getCardFlowPager().setScrollingDisabled(false);
                mFragment.hideProgressBar();
                break;
        }
    }

    /**
     * Finds the live view whose tag is this position, as set by BrainBoostPagerAdapter.getView; it
     * is null when that page has no view.
     */
    public EasyCard getCardForPosition(int position) {
        return (EasyCard) mFragment.getCardFlowPager().findViewWithTag(position);
    }

    public EasyCardParams getCardParamsForPosition(int pos) {
        return mCardParamsForPosition.get(pos);
    }

    private void initialize() {
        addCard(CardType.BRAINBOOST_INTRO);
    }

    /**
     * In WORD_CARDS mode the count is a fixed constant, so a position past the list end appends
     * one more pass over all brain boost words. In other modes the count equals the list size, so
     * past-end positions report NONE. Example: the intro plus 3 words gives size 4, and asking for
     * position 4 appends cards at positions 4 to 6.
     */
    public CardType getViewTypeForPosition(int position) {
        if (position >= mCardParamsForPosition.size()) {
            if (getCardsCount() == mCardParamsForPosition.size()) {
                return CardType.NONE;
            }
            createWordCards();
        }

        return mCardParamsForPosition.get(position).getType();
    }

    protected void setTypeForPosition(int position, CardType type) {
        EasyCardParams params = mCardParamsForPosition.get(position);
        params.setType(type);
    }

    /**
     * currentTest is read before the increment; the card showed test currentTest + 1, whose
     * order (1 to 4, as the card's points show) is currentTest + 2. A failed test adds the
     * negative score for that order and does not advance the word.
     */
    public void testCompleted(EasyBrainBoostWordTestCard testCard, boolean result) {
        int currentTest = mPassedTestsForWord.get(testCard.getWord().wordPairId);
        if (result) {
            mPassedTestsForWord.put(testCard.getWord().wordPairId, currentTest + 1);
            mScore += WordTest.getScoreForWord(testCard.getWord(),
                    currentTest + 2,
                    false);
            mPassedTests++;
            mFragment.getProgressBar().testCompleted();
        } else {
            mScore += WordTest.getScoreForWord(testCard.getWord(),
                    currentTest + 2,
                    true);
            mFragment.getProgressBar().testFailed();
        }
        mFragment.unlockCardFlowFromCard(testCard);
    }

    /**
     * Requeues the card's word: it drops the last card, which is COMPLETED at the end of the test
     * list, and appends a test of that word and then a new COMPLETED. It then turns the current
     * page back into a WORD card before unlocking and refreshing the pager.
     */
    public void testFuckedUp(EasyBrainBoostWordTestCard card) {
        removeCard(getCardsCount() - 1);
        addCard(new EasyWordTestCardParams(CardType.TEST, card.getWord()));
        addCard(CardType.COMPLETED);

        int position = mFragment.getCardFlowPager().getCurrentItem();
        setTypeForPosition(position, CardType.WORD);
        mFragment.unlockCardFlowFromCard(card);

        mFragment.getCardFlowAdapter().notifyDataSetChanged();
    }

    /**
     * Returns a zero-based test index: a word with no passed tests stores -1, so its first test is
     * 0.
     */
    public int getTestForWord(int wordId) {
        return mPassedTestsForWord.get(wordId) + 1;
    }

    /**
     * Appends the test sequence after the current cards and needs a non-empty word list, because
     * words.get(0) is read. Word cards are interleaved with first tests, then three more rounds of
     * tests follow, giving four tests per word. For words A, B, C the cards are A, B, tA, C, tB,
     * tA, tC, tB, tC, tA, tB, tC, tA, tB, tC, COMPLETED. For one word they are A, tA, tA, tA, tA,
     * COMPLETED.
     */
    public void createTestCards() {
        ArrayList<Word> words = BrainBoostWords.getBrainBoostWords();
        mPassedTestsForWord = new HashMap<Integer, Integer>();

        for(Word word: words) {
            mPassedTestsForWord.put(word.wordPairId, -1);
        }

        addCard(new EasyWordTestCardParams(CardType.WORD, words.get(0)));

        // Even i adds the WORD card for word i/2+1, and odd i adds the first test of word i/2.
        // With 3 words, i runs from 0 to 3.
        for (int i = 0; i < (words.size() - 1) * 2; i++) {
            if (i % 2 == 0) {
                addCard(new EasyWordTestCardParams(CardType.WORD, words.get(i / 2 + 1)));
            } else {
                addCard(new EasyWordTestCardParams(CardType.TEST, words.get(i / 2)));
            }
        }

        // Closes the first round: word 0 is tested a second time and the last word gets its first
        // test. With one word, both lines test that word.
        addCard(new EasyWordTestCardParams(CardType.TEST, words.get(0)));
        addCard(new EasyWordTestCardParams(CardType.TEST, words.get(words.size() - 1)));


        // The second round starts at word 1, since word 0 already has two tests.
        for (int i = 1; i < words.size(); i++) {
            addCard(new EasyWordTestCardParams(CardType.TEST, words.get(i)));
        }

        for (int i = 0; i < words.size(); i++) {
            addCard(new EasyWordTestCardParams(CardType.TEST, words.get(i)));
        }

        for (int i = 0; i < words.size(); i++) {
            addCard(new EasyWordTestCardParams(CardType.TEST, words.get(i)));
        }

        addCard(CardType.COMPLETED);
    }

    /**
     * Appends one WORD card per brain boost word. getViewTypeForPosition calls it each time the
     * pager asks beyond the list in WORD_CARDS mode.
     */
    public void createWordCards() {
        ArrayList<Word> words = BrainBoostWords.getBrainBoostWords();

        for(Word word: words) {
            addCard(new EasyWordTestCardParams(CardType.WORD, word));
        }
    }

    public void removeAllCards() {
        mCardParamsForPosition.clear();
    }

    public void removeCard(int position) {
        mCardParamsForPosition.remove(position);
    }

    /**
     * Removes through the iterator, so every card of that type is dropped without a
     * ConcurrentModificationException.
     */
    public void removeCard(CardType cType) {
        Iterator<EasyCardParams> iterator = mCardParamsForPosition.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == cType) {
                iterator.remove();
            }
        }
    }

    public void addCard(CardType c) {
        mCardParamsForPosition.add(new EasyCardParams(c));
    }

    public boolean hasCard(CardType c) {
        for (EasyCardParams params: mCardParamsForPosition) {
            if (params.getType() == c) {
                return true;
            }
        }
        return false;
    }

    public void addCard(EasyCardParams params) {
        mCardParamsForPosition.add(params);
    }

    /**
     * Only WORD_CARDS reports a fixed count, which lets the pager keep paging while
     * getViewTypeForPosition fills the list on demand.
     */
    public int getCardsCount() {
        switch (mBrainBoostMode) {
            case WORD_CARDS:
                return 10000;
            default:
                return mCardParamsForPosition.size();
        }
    }

    public BrainBoostMode getBrainBoostMode() {
        return mBrainBoostMode;
    }

    public int getScore() {
        return mScore;
    }
}
