/*
 * Keeps the card pile behind the word-selection pager as three position-indexed lists (type, word,
 * word pair id), grows it on demand, and counts picked words against the day's target. Words
 * already saved for today or tomorrow start out counted. A page listener logs analytics and
 * records each seen word as refused. Each pick is saved to FutureWords and drops the word's card.
 * When the target is met, wordSelectionFinished schedules today's words and marks the refused
 * ones.
 */
package com.evnedor.android.flow.cardflow.selectionflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.MigrationActivity;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.database.FutureWords;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.exceptions.WordSelectionException;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;
import com.evnedor.android.flow.cardflow.cards.EasyWordSelectInterface;
import com.evnedor.android.flow.cardflow.selectionflow.algorithms.SelectionAlgorithm;
import com.evnedor.android.flow.cardflow.selectionflow.cards.EasySelectionWordCard;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Supplies the cards of the word selection pager and tracks selected and refused words.
 */
public class WordSelectionManager {

    private CardSelectionPager mSelectionPager;

    private EasyWordSelectInterface mWordSelectCard;

    private SelectionAlgorithm mSelectionAlgorithm;

    private DayManager mDayManager;

    private ArrayList<Long> mTomorrowWordsForRemove;

    private Context mContext;

    // Position just before the card last selected in wordSelected(EasySelectionWordCard);
    // the spacing of level and search cards in loadCard() is counted from it.
    private int mLastAddedCardPosition = 0;

    /**
     * The target is read from settings once, here. getNeededWordCount reads the setting afresh, so
     * skipWordSelection and getRemainingWordsToPickCount follow later changes and this field does
     * not.
     */
    private int mTotalWordsCount;
    private int mSelectedWordsCount;
    /**
     * Level cards are offered only while the algorithm's used list id is below this value.
     */
    private int mMaxListId;

    // Words shown to the user but not selected, keyed by word pair id so each is kept once.
    // A word is removed from here when it gets selected.
    private HashMap<Integer, Word> mRefusedWords;

    // Words selected so far.
    private ArrayList<Word> mSelectedWords;

    // Word, card type and word pair id for each pager position.
    private ArrayList<Word> mWordsForPosition;
    private ArrayList<CardType> mTypesForPosition;

    public ArrayList<Integer> mIdsForPosition;

    public WordSelectionManager(CardSelectionPager pager, EasyWordSelectInterface wordSelectCard) {
        mSelectionPager = pager;
        mWordSelectCard = wordSelectCard;
        mDayManager = wordSelectCard.getDayManager();
        mContext = wordSelectCard.getContext();
        mTotalWordsCount = getNeededWordCount();
        mSelectedWordsCount = 0;
        mMaxListId = EvneDorApplication.getCacheLayer().getMaximumListIdForCurrentLanguagePair();
        mRefusedWords = new HashMap<Integer, Word>();
        mSelectedWords = new ArrayList<Word>();
        mTomorrowWordsForRemove = new ArrayList<Long>();

        // On other days the count starts at 0.
        if (mDayManager.isToday()) {
            FutureWords wordsToday = FutureWords.getTodayWords(mContext);
            for (Long id : wordsToday.getWords()) {
                mSelectedWords.add(EvneDorApplication.getCacheLayer().getWordPair(id));
                mSelectedWordsCount++;
            }
        } else if (mDayManager.isTomorrow()) {
            FutureWords wordsTomorrow = FutureWords.getTomorrowWords(mContext);
            for (Long id : wordsTomorrow.getWords()) {
                mSelectedWords.add(EvneDorApplication.getCacheLayer().getWordPair(id));
                mSelectedWordsCount++;
            }
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (getCardTypeForPosition(i) == CardType.SELECTION_SEARCH) {
                    Analytics.event("Selection subcard Search seen", mContext);
                }
                if (getCardTypeForPosition(i) == CardType.SELECTION_LEVEL) {
                    Analytics.event("Selection subcard Level seen", mContext);
                }
                // Every page landed on is recorded. Level and search cards all have id 0, so they
                // share one refused entry.
                addRefusedWord(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        initializeWordSelectionManager();
    }


    public void addRefusedWord(int position) {
        // The word shown at this position counts as refused unless it is selected later
        if (!mRefusedWords.containsKey(getIdForPosition(position)))
            mRefusedWords.put(getIdForPosition(position), getWordForPosition(position));
    }

    /**
     * The selection algorithm is obtained before any card is loaded, because word cards take their
     * ids from it.
     */
    private void initializeWordSelectionManager() {
        mTypesForPosition = new ArrayList<CardType>();
        mIdsForPosition = new ArrayList<Integer>();
        mWordsForPosition = new ArrayList<Word>();

        mSelectionAlgorithm = SelectionAlgorithm.getSelectionAlgorithm(mContext);

        // At first we load 1 search card
        loadSearchCard();

        // And then we load 3 word cards
        loadWordCards(3);

        // Position 0 is the first one shown in the pager
        addRefusedWord(0);
    }

    /**
     * If word is null, reading wordPairId throws after the type and word are appended. The catch
     * then opens MigrationActivity with transaction_enabled false and no animation, and finishes
     * mContext, which must be an Activity.
     */
    private void addCard(CardType cardType, Word word) {
        mTypesForPosition.add(cardType);
        mWordsForPosition.add(word);

        try {
            mIdsForPosition.add(word.wordPairId);
        } catch (NullPointerException e) {
            Intent migration = new Intent(mContext, MigrationActivity.class);
            migration.putExtra("transaction_enabled", false);
            migration.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ((Activity) mContext).startActivity(migration);
            ((Activity) mContext).finish();
        }
    }

    /**
     * Level and search cards get a blank Word and id 0, so all three lists keep the same indices.
     */
    private void addCard(CardType cardType) {
        mTypesForPosition.add(cardType);
        mWordsForPosition.add(new Word());
        mIdsForPosition.add(0);
    }

    /**
     * Selects a word that was not picked from a card.
     */
    public void wordSelected(Word word) {
        wordSelected(word, false);
    }

    /**
     * fromCard is only passed on; wordSelectionFinished tells the day manager itself only when
     * fromCard is false.
     */
    public void wordSelected(Word word, boolean fromCard) {
        if (mDayManager.isToday()) {
            FutureWords.getTodayWords(mContext).addWord(word.wordPairId);
        } else if (mDayManager.isTomorrow()) {
            FutureWords.getTomorrowWords(mContext).addWord(word.wordPairId);
        }
        mSelectedWordsCount++;
        mSelectedWords.add(word);

        // A selected word no longer counts as refused
        mRefusedWords.remove(word.wordPairId);

        mSelectionAlgorithm.wordSelected(word);

        if (mWordSelectCard != null) {
            mWordSelectCard.updateSelectedWordsTip(mSelectedWordsCount, mTotalWordsCount);
        }

        // The card's former position is taken before the finish check and used afterwards to clear
        // level and search cards from that point on.
        int position = removeWordIfExists(word);

        if (isWordSelectionFinished()) {
            wordSelectionFinished(fromCard);
        }

        removeBlueCards(position);
    }

    /**
     * Only the first selected word with this id is removed, and FutureWords is left unchanged.
     * Breaking right after removing from the list keeps the iterator from advancing, which would
     * throw ConcurrentModificationException.
     */
    public void removeSelectedWord(long id) {
        Iterator<Word> it = mSelectedWords.iterator();

        while (it.hasNext()) {
            Word word = it.next();
            if (word.wordPairId == id) {
                mSelectedWords.remove(word);
                mTomorrowWordsForRemove.remove(id);
                mSelectedWordsCount--;
                break;
            }
        }
    }

    /**
     * Drops level and search cards found from position onward in all three lists. With -1 nothing
     * is removed.
     */
    private void removeBlueCards(int position) {
        if (position != -1) {
            for (int i = position; i < mTypesForPosition.size(); i++) {
                if (mTypesForPosition.get(i) == CardType.SELECTION_LEVEL
                        || mTypesForPosition.get(i) == CardType.SELECTION_SEARCH) {
                    mTypesForPosition.remove(i);
                    mWordsForPosition.remove(i);
                    mIdsForPosition.remove(i);
                }
            }
        }
    }

    /**
     * A card at position 7 has tag 10007: mLastAddedCardPosition becomes 6 and the card leaves
     * position 7. Only then is the word recorded and the pager told to remove the card view.
     */
    public void wordSelected(EasySelectionWordCard card) {
        Analytics.easyEvent("WRDSADDFIT", mContext);
        if (mSelectedWords.isEmpty()) {
            Analytics.event("Selection added first word", mContext);
        }

        // The card tag holds its pager position offset by 10000.
        mLastAddedCardPosition = ((Integer) card.getTag()) - 10000 - 1 ;

        removeCardFromPosition(((Integer) card.getTag()) - 10000);
        wordSelected(card.getWord(), true);
        mSelectionPager.removeCard(card, isWordSelectionFinished());
    }

    /**
     * For today, each selected word is marked selected and scheduled with the day id and current
     * base list id. The returned id goes to the day manager, and trial days used rise by one per
     * call. For tomorrow nothing is scheduled; the picks are already in FutureWords.
     */
    public void wordSelectionFinished(boolean fromCard) {
        if (mDayManager.isToday()) {
            // Schedule the selected words for today and add them to the day manager.
            for (Word word : mSelectedWords) {
                word.wordSelected();

                long id = EvneDorApplication.getCacheLayer().scheduleWordPair(word.wordPairId,
                        mDayManager.getDayInfo().getId(),
                        SettingsManager.getCurrentBaseListId(mContext),
                        mContext);

                mDayManager.addWord(id);
            }

            SubscriptionHelper.incrementTrialDaysUsed(mContext);

        }

        mWordSelectCard.wordSelectionFinished();

        // Every word shown but not selected is marked as refused.
        for (Word word : mRefusedWords.values()) {
            word.wordRefused();
        }

        // When the selection was not finished from a card, the day manager is told here.
        if (!fromCard) {
            mDayManager.wordSelectionFinished();
        }
    }

    /**
     * Spacing counts from mLastAddedCardPosition. With it at 6, position 18 (offset 12) gives a
     * level card while lists remain and a search card otherwise. Position 12 (offset 6) gives a
     * search card, and position 13 gives a word card.
     */
    private void loadCard(int position) {
        if (((position - mLastAddedCardPosition) % 12 == 0) &&
                (mSelectionAlgorithm.getUsedListId() < mMaxListId)) {
            loadLevelCard();
        } else if ((position - mLastAddedCardPosition) % 6 == 0) {
            loadSearchCard();
        } else {
            loadWordCard();
        }
    }

    public void loadWordCard() {
        int id = mSelectionAlgorithm.getNextWordId();
        loadWordCard(id);
    }

    public void loadWordCard(int id) {
        Word word = EvneDorApplication.getCacheLayer().getWordPair(id);
        addCard(CardType.SELECTION_WORD, word);
    }

    /**
     * A null id fails on unboxing in loadWordCard(int) and is handled like a missing word in
     * addCard.
     */
    public void loadWordCards(int amount) {
        Integer ids[] = mSelectionAlgorithm.getNextWordIds(amount);
        for (Integer id : ids) {
            try {
                loadWordCard(id);
            } catch (NullPointerException e) {
                Intent migration = new Intent(mContext, MigrationActivity.class);
                migration.putExtra("transaction_enabled", false);
                migration.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ((Activity) mContext).startActivity(migration);
                ((Activity) mContext).finish();
            }
        }
    }

    private void loadLevelCard() {
        addCard(CardType.SELECTION_LEVEL);
    }

    private void loadSearchCard() {
        addCard(CardType.SELECTION_SEARCH);
    }

    /**
     * Loads cards one at a time until the position exists. With 4 cards, position 4 loads one
     * card. Position 6 is first reported, since it skips ahead, and then positions 4 to 6 are
     * loaded.
     */
    public CardType getCardTypeForPosition(int position) {
        if (position - mTypesForPosition.size() >= 1) {
            EasyAppStateManager.sendCrashlyticsReport(new Exception("position: " + position + ", mTypesForPosition size: " + mTypesForPosition.size()), false);
        }
        while (position >= mTypesForPosition.size()) {
            loadCard(mTypesForPosition.size());
        }
        return mTypesForPosition.get(position);
    }

    /**
     * Loads a card only when position is exactly one past the end. A position further out returns
     * null.
     */
    public Word getWordForPosition(int position) {
        if (mWordsForPosition.size() == position) {
            loadCard(position);
        }
        return position > mWordsForPosition.size() ? null : mWordsForPosition.get(position);
    }

    public int getIdForPosition(int position) {
        return position >= mIdsForPosition.size() ? -1 : mIdsForPosition.get(position);
    }

    /**
     * The adapter is not notified here; callers handle the pager.
     */
    public void removeCardFromPosition(int position) {
        mTypesForPosition.remove(position);
        mWordsForPosition.remove(position);
        mIdsForPosition.remove(position);
    }

    public int removeWordIfExists(Word word) {
        // Removes the word's card if it is still in the pile and returns its former
        // position, or -1 if it was not there.
        if (mWordsForPosition.contains(word)) {
            int position = mWordsForPosition.indexOf(word);

            removeCardFromPosition(position);
            mSelectionPager.getAdapter().notifyDataSetChanged();

            return position;
        }

        return -1;
    }

    public int getNeededWordCount() {
        return SettingsManager.getWordsPerDayAmount(mContext);
    }

    public SelectionAlgorithm getSelectionAlgorithm() {
        return mSelectionAlgorithm;
    }

    /**
     * Stays true once the target is reached, even if more words are selected.
     */
    public boolean isWordSelectionFinished() {
        return (mTotalWordsCount <= mSelectedWordsCount);
    }

    /**
     * Each of the algorithm's next ids goes to wordSelected(Word) as not from a card, so reaching
     * the target also tells the day manager. A negative shortfall (needed 5, selected 7) is
     * reported and treated as 0.
     */
    public void skipWordSelection() {
        int neededWordsCount = getNeededWordCount() - mSelectedWordsCount;
        if (neededWordsCount < 0) {
            EasyAppStateManager.sendCrashlyticsReport(new WordSelectionException("Needed: " + getNeededWordCount() + " Selected: " + mSelectedWordsCount), mContext);
            neededWordsCount = 0;
        }
        Integer wordIds[] = mSelectionAlgorithm.getNextWordIds(neededWordsCount);
        for (int id : wordIds) {
            Word word = EvneDorApplication.getCacheLayer().getWordPair(id);
            wordSelected(word);
            Analytics.easyEvent("WRDSADDAUTO", mContext);
        }
    }

    public void levelChanged() {
        levelChanged(true);
    }

    /**
     * Replaces the last two cards with two word cards from the algorithm, so the pile needs at
     * least two cards. The adapter is notified before the optional scroll.
     */
    public void levelChanged(boolean scrollToNext) {
        mWordsForPosition.remove(mWordsForPosition.size() - 1);
        mWordsForPosition.remove(mWordsForPosition.size() - 1);

        mTypesForPosition.remove(mTypesForPosition.size() - 1);
        mTypesForPosition.remove(mTypesForPosition.size() - 1);

        mIdsForPosition.remove(mIdsForPosition.size() - 1);
        mIdsForPosition.remove(mIdsForPosition.size() - 1);

        loadWordCards(2);

        mSelectionPager.getAdapter().notifyDataSetChanged();

        if (scrollToNext) {
            mSelectionPager.scrollToNext();
        }

        mWordSelectCard.updateLevels();
    }

    public ArrayList<Long> getSelectedWordPairIds() {
        ArrayList<Long> wordPairIds = new ArrayList<Long>();

        for (Word word : mSelectedWords) {
            wordPairIds.add(Long.valueOf(word.wordPairId));
        }

        return wordPairIds;
    }

    public int getSelectedWordsCount() {
        return mSelectedWordsCount;
    }

    public int getRemainingWordsToPickCount() {
        return getNeededWordCount() - mSelectedWordsCount;
    }

    /**
     * Unlike getCardTypeForPosition, nothing is loaded here, so the current item must already be
     * in the pile.
     */
    public EasyCard.CardType getCurrentCardType() {
        int position = mSelectionPager.getCurrentItem();

        return mTypesForPosition.get(position);
    }

    public void scrollToNextCard() {
        mSelectionPager.scrollToNext();
    }
}
