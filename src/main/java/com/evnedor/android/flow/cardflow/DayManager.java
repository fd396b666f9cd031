package com.evnedor.android.flow.cardflow;

import android.app.Activity;
import android.view.View;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.database.models.DayInfo;
import com.evnedor.android.database.models.Lap;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.exceptions.CardFlowException;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.flow.cardflow.datasource.CheckMarkDataSource;
import com.evnedor.android.flow.cardflow.datasource.DataSource;
import com.evnedor.android.flow.cardflow.tests.WordTest;
import com.evnedor.android.flow.views.EasyProgressBar;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.network.api.ApiManager;

import java.util.ArrayList;

/**
 * Owns one study day's card flow: the lap record, its score, the pager and adapter, and the
 * progress bar, all created lazily and kept for the life of this manager.
 */
public class DayManager {

	public static final int VIEWPAGER_PAGE_MARGIN = 53;

	/** Max possible score for current lap */
	private int mMaxScore = 0;

	/**
	 * Interface for accessing data inside FlowManager
	 */
	private FlowManager mFlowManager;

	/**
	 * Activity this manager is attached to
	 */
	private Activity mActivity;

	/**
	 * ViewPager within this day
	 */
	private CardFlowViewPager mCardFlowPager;

	/**
	 * Adapter for <code>CardFlowViewPager</code>, serves as source for cards
	 */
	private CardFlowPagerAdapter mCardFlowPagerAdapter;

	/**
	 * Progress bar showing number of completed words
	 */
	private EasyProgressBar mProgressBar;

	/**
	 * Number of day
	 */
	private int mDayNumber;

	/**
	 * Current day info
	 */
	private DayInfo mDayInfo;

	/**
	 * Whether user has finished word selection
	 */
	private boolean mWordSelectionFinished = false;

	/**
	 * Whether user has finished all tests
	 */
	private boolean mTestsFinished = false;
	/**
	 * Whether the current lap is finished
	 */
	private boolean mLapFinished = false;

	public boolean isTomorrow() {
		return mIsTomorrow;
	}

	private int mCompletedCircles;

	private DataSource mDataSource;

	/** Current number of finished tests for current lap */
	private int mTestsPassed = 0;

	/**
	 * Whether this <code>DayManager</code> manages today or tomorrow's cards
	 */
	private boolean mIsTomorrow;

	/**
	 * Current lap for this day
	 */
	private Lap mLap;

	public boolean isLapFinished() {
		return mLapFinished;
	}

	public boolean areTestsFinished() {
		return mTestsFinished;
	}

	public void setTestsFinished(boolean value) {
		mTestsFinished = value;
	}

	public DayManager(FlowManager flowManager, DayInfo dayInfo, boolean isTomorrow) {

		mIsTomorrow = isTomorrow;
		initialize(flowManager, dayInfo);
	}

	private void initialize(FlowManager flowManager, DayInfo dayInfo) {

		mTestsPassed = 0;
		mFlowManager = flowManager;
		mActivity = flowManager.getActivity();
		mDayNumber = dayInfo.getStudyDayNumber();
		mDayInfo = dayInfo;
		// Picks up the latest stored lap; for tomorrow an empty Lap stands in when none exists,
		// because createLap never writes laps for tomorrow.
		mLap = EvneDorApplication.getCacheLayer().getLatestLapForDay(mDayInfo.getId());

		if (mLap == null && mIsTomorrow)
			mLap = new Lap();

		// The data source is built before initializeLap because lapCreated and updateMaxScore both
		// call into it.
		mDataSource = new CheckMarkDataSource(this);

		initializeLap();
		// Max score depends on the lap's test number, so it must run after initializeLap may have
		// moved to the next lap.
		updateMaxScore();

		initializeDay();
	}

	/**
	 * Sets up progress bar visual state according to
	 * <br> - number of completed words
	 * <br> - total number of words
	 * <br> - whether user completed all tests or now
	 */
	private void setupProgressBar() {

			if (mProgressBar != null) {

				mProgressBar.setTotalWordsCount(mDataSource.getTotalWordsCount());
				// Once all tests are done the bar shows every word as completed, whatever
				// mTestsPassed holds.
				if (mTestsFinished) { // If user has completed all tests
					mProgressBar.setCompletedWordsCount(mDataSource.getTotalWordsCount());
					mProgressBar.setVisibility(View.VISIBLE);
				} else if (mDataSource.getWordsCount() > 0) {
					mProgressBar.setCompletedWordsCount(mTestsPassed);
					mProgressBar.setVisibility(View.VISIBLE);
				} else
					mProgressBar.setVisibility(View.INVISIBLE);
			}
	}

	/**
	 * Initializing day itself
	 */
	public void initializeDay() {
			mDataSource.handleEvent(DataSource.DataSourceEvent.DAY_INITIALIZED);
			setupProgressBar();
	}

	/**
	 * Update data source info and initialize day again
	 */
	public void reinitializeDay() {
		mDataSource.getWordsFromDatabase(true);
		initializeDay();
	}

	public DataSource getDataSource() {
		return mDataSource;
	}

	/**
	 * Lazily creates adapter containing cards for this day
	 * to use in {@link CardFlowViewPager}
	 *
	 * @return <code>CardFlowPagerAdapter</code> with cards that have data inside
	 */
	public CardFlowPagerAdapter getCardFlowPagerAdapter() {
		if (mCardFlowPagerAdapter == null) {
			mCardFlowPagerAdapter = new CardFlowPagerAdapter(getActivity(), getFlowManager(), this);
		}
		return mCardFlowPagerAdapter;
	}

	/**
	 * Creates <code>CardFlowViewPager</code> that contains cards for swiping among them
	 *
	 * @return new <code>CardFlowViewPager</code> with cards inside
	 */
	public CardFlowViewPager getCardFlowPager() {

		if (mCardFlowPager == null) {
			CardFlowPageChangeListener listener = new CardFlowPageChangeListener(this);

			mCardFlowPager = new CardFlowViewPager(getActivity());
			mCardFlowPager.setAdapter(getCardFlowPagerAdapter());
			mCardFlowPager.setManager(mFlowManager);
			mCardFlowPager.setDayManager(this);

			mCardFlowPager.setPageMargin(mActivity.getResources().getDimensionPixelSize(R.dimen.cardpager_page_margin));
			mCardFlowPager.setOffscreenPageLimit(2);

			mCardFlowPager.setOnPageChangeListener(listener);
		}
		return mCardFlowPager;
	}

	/**
	 * Creates progress bar
	 *
	 * @return new progress bar with initial visuals of completed words and progressbar itself
	 */
	public EasyProgressBar getProgressBar() {

		if (mProgressBar == null) {
            mProgressBar = new EasyProgressBar(getActivity());
			// Circles count laps already done, so test number 3 shows 2 completed circles; this
			// reads mLap, which is null for today if no lap could be created.
			mProgressBar.setNumberOfCompletedCircles(mLap.getTestNumber()-1);
			setupProgressBar();
		}
		return mProgressBar;
	}

	/**
	 * @return current study day number
	 */
	public int getDayNumber() {
		return mDayNumber;
	}

	/**
	 * @return current day info
	 */
	public DayInfo getDayInfo() {
		return mDayInfo;
	}

	/**
	 * Retrieves current card from <code>CardFlowViewPager</code> by it's tag (current item position)
	 *
	 * @return current card withing card flow viewpager
	 */
	public EasyCard getCurrentCard() {
		// Cards are tagged with their adapter position, so the current item index finds the
		// visible card; this fails if the pager has not been created yet.
		return (EasyCard) mCardFlowPager.findViewWithTag(mCardFlowPager.getCurrentItem());
	}

	/**
	 * Adds new word to current lap
	 *
	 * @param dayWordPairId id of day-word pair
	 */
	public void addWord(long dayWordPairId) {
		mDataSource.addWord(dayWordPairId);
	}

	/**
	 * Repeats current lap so we need to prepare all tests
	 * from scratch
	 */
	public void repeatLap() {

		mDataSource.handleEvent(DataSource.DataSourceEvent.REPEAT_LAP_CLICKED);

		getCardFlowPager().scrollToNext(true);
		if (mProgressBar != null)
			mProgressBar.resetWordsCount(true);

		// Repeating creates a fresh lap with the same test number, so points start again while the
		// lap count stays the same.
		createLap(mLap.getTestNumber());
	}

	/**
	 * Finishes this lap and prepares for a new one
	 */
	public void finishLap() {

		// Refreshes the month grid first so the finished lap shows in it before the flow moves on.
		if (getFlowManager().getDayGridAdapterForDay(mDayInfo.getYearMonth()) != null)
			getFlowManager().getDayGridAdapterForDay(mDayInfo.getYearMonth()).notifyDataSetChanged();

		mDataSource.handleEvent(DataSource.DataSourceEvent.FINISHED_LAP_CLICKED);
		getCardFlowPager().scrollToNext(true);
	}

    /**
     * Called when user has completed word selection
     */
    public void wordSelectionFinished() {

		setWordSelectionFinished(true);
		// Tomorrow's cards get no score update, scrolling or progress change; only the flag,
		// toolbar reset and coupon request apply to them.
		if (!isTomorrow()) {

			updateMaxScore();
			mDataSource.handleEvent(DataSource.DataSourceEvent.WORD_SELECTION_FINISHED);

			//Scroll next
			boolean scrolled = getCardFlowPager().scrollToNextOf(EasyCard.CardType.WORD_SELECTION, true);
			//we haven't scrolled withing one day, need to scroll to next day
			if (!scrolled) {
				// Word selection can be the last card of the day, in which case the scroll goes on
				// from the expired-word card.
				getCardFlowPager().scrollToNextOf(EasyCard.CardType.EXPIRED_WORD_ADD, true);
			}

			getDayInfo().updateWords();
			getProgressBar().setTotalWordsCount(mDataSource.getTotalWordsCount());
		}
		getFlowManager().getToolbar().resetPlayerButton();
		ApiManager.getCouponApi().list().execute();

	}

	/**
	 * Called when user has tested the word wrong for some reason
	 *
	 * @param card the card being swiped we are testing
	 */
	public void testFuckedUp(EasyWordTestCard card) {
		// A wrong answer and "don't know" both end here, so the progress bar counts both as failed.
		getProgressBar().testFailed();
		mDataSource.handleEvent(DataSource.DataSourceEvent.TEST_FUCKED_UP, card);
		// A failed test still calls changePoints, with the failed flag set, so the score rule for
		// a failure sits in WordTest.
		mLap.changePoints(WordTest.getScoreForWord(card.getWord(), mLap.getTestNumber(), true));
		unlockCardFlowFromCard(card);
	}

	/**
	 * Called when user tested all answers correct for the word
	 *
	 * @param card the card being swiped we are testing
	 */
	public void testCorrect(EasyWordTestCard card) {
		// The points go first: the event rebuilds the pages, and the card may then show another word.
		mLap.changePoints(WordTest.getScoreForWord(card.getWord(), mLap.getTestNumber(), false));
		mDataSource.handleEvent(DataSource.DataSourceEvent.TEST_CORRECT, card);
		unlockCardFlowFromCard(card);
		// Only a correct answer moves on by itself; after a failure the user stays on the card
		// with the flow unlocked.
		getCardFlowPager().scrollToNext(true);
	}

	public void handleFirstCardRelatedEvent(FlowManager.CardEvent event) {
		mDataSource.handleFirstCardRelatedEvent(event);
	}

	/**
	 * Retrieves card at given position from <code>CardFlowViewPager</code>
	 *
	 * @param cardPosition position of card we want to retrieve
	 * @return card in <code>CardFlowViewPager</code> at given position, or <code>null</code>
	 *         if card is not yet inflated
	 */
	public EasyCard getCardAtPosition(int cardPosition) {
		EasyCard card = null;
		try {
			card = (EasyCard) getCardFlowPager().findViewWithTag(cardPosition);
		} catch (Exception e) {
		}
		return card;
	}

	/**
	 * Locks card flow from the card at specified position, assumes that
	 * the card at given position does have next card at position+1
	 * <br/> Used for locking card flow as soon as user's finished day and should be shown
	 * test result (card is located at position+1)
	 *
	 * @param cardPosition position of card we lock card flow from (the card itself will be fully functional)
	 */
	public void lockCardFlowFromPosition(int cardPosition) {
		lockCardFlow();
		// Throws if no card is inflated at cardPosition; when a next card is missing a crash
		// report is sent instead of failing.
		if (getCardAtPosition(cardPosition).getNextCard() != null) {
			getCardAtPosition(cardPosition).getNextCard().hideCardStub(true);
		} else {
			EasyAppStateManager.sendCrashlyticsReport(new CardFlowException("Current card type: " + getCardAtPosition(cardPosition).getCardType().toString() +
					                                                                ", next card exists: " + (getCardAtPosition(cardPosition + 1) == null ? false : true) + ", position: " + cardPosition +
					                                                                ", total count: " + getCardFlowPagerAdapter().getCount()));
		}
	}

	/**
	 * Unlocks card flow from next card to the given <code>card</code>
	 *
	 * @param card card that is holding lock, that has to be unlocked
	 */
	public void unlockCardFlowFromCard(EasyCard card) {
		unlockCardFlow();
		if (card.getNextCard() != null)
			card.getNextCard().showCardStub();
	}

	/**
	 * Checks whether card flow is locked or not
	 *
	 * @return <code>true</code> if card flow is locked, <code>false</code> otherwise
	 */
	public boolean isCardFlowLocked() {
		return getCardFlowPager().isScrollingDisabled();
	}

	/**
	 * Locks card flow on current card
	 */
	public void lockCardFlow() {
		getCardFlowPager().setScrollingDisabled(true);

	}

	/**
	 * Unlocks card flow of current card
	 */
	public void unlockCardFlow() {
		// Unlocking also turns the toolbar buttons back on, which lockCardFlow never turns off.
		getFlowManager().getToolbar().setButtonsDisabled(false, false);
		getCardFlowPager().setScrollingDisabled(false);
	}

	/**
	 * @return Interface for accessing data inside FlowManager
	 */
	public FlowManager getFlowManager() {
		return mFlowManager;
	}

	/**
	 * @return how many points current lap has
	 */
	public int getScore() {
		return mLap.getPoints();
	}

	/**
	 * @return max possible amount of points
	 */
	public int getMaxScore() {
		return mMaxScore;
	}

	/**
	 * Updates max score possible for day
	 */
	public void updateMaxScore() {
		int res = 0;
		ArrayList<Word> words = mDataSource.getAllWordsForDay();
		for (Word w : words)
			res += WordTest.getScoreForWord(w, mLap.getTestNumber(), false);
		mMaxScore = res;
	}

	/**
	 * Checks if user has finished word selection
	 *
	 * @return <code>true</code> if user has finished word selection, <code>false</code> otherwise
	 */
	public boolean isWordSelectionFinished() {
		return mWordSelectionFinished;
	}

	/**
	 * Marks if user has completed word selection
	 * <br/> and shows the progress bar for today's cards
	 *
	 * @param wordSelectionFinished true if user has completed selection
	 */
	public void setWordSelectionFinished(boolean wordSelectionFinished) {
		mWordSelectionFinished = wordSelectionFinished;
		if (wordSelectionFinished && !isTomorrow()) {
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @return Returns activity where this manager is attached to
	 */
	public Activity getActivity() {
		return mActivity;
	}

	public boolean isToday() {
		return getDayNumber() == Assistant.getStudyDayNumberForCurrentLanguage(getActivity());
	}

	/**
	 * Initializes a lap, either from DB or from scratch
	 */
	private void initializeLap() {
		if (mLap == null) {
			createLap(1);
			mDataSource.lapCreated();
		} else {
			int lapDate = Assistant.getDateAsInt(mLap.getStartDate());
			// Laps are compared by calendar day only, so a lap started earlier today keeps its
			// finished state as stored.
			if (lapDate == Assistant.getDateAsInt()) { // we have received a lap for today
				mLapFinished = mLap.getFinishDate() == 0 ? false : true;
			} else { // In case from DB we have received a lap from the previous day, we need to create a new lap
				if (mLap.getFinishDate() != 0) {
					// Test number 4 is the last lap; after it the day counts as fully done and no
					// new lap is made.
					if (mLap.getTestNumber() != 4) {
						createLap(mLap.getTestNumber()+1);
						mDataSource.lapCreated();
					} else {
						mLapFinished = true;
						mTestsFinished = true;
					}
				} else {
					// This reads mTestsFinished, which nothing has set yet on this path, so in
					// practice the else branch runs and the same test number is repeated.
					if (areTestsFinished()) {
						// An unfinished lap from an earlier day is closed at the end of its own
						// start day, not at the current time.
						mLap.setFinishDate(mDayInfo.getDate(), Assistant.getDateEndTimestamp(mLap.getStartDate()));
						if (mLap.getTestNumber() != 4) {
							createLap(mLap.getTestNumber()+1);
							mLapFinished = false;
							setTestsFinished(false);
							mDataSource.lapCreated();
						} else {
							mLapFinished = true;
							mTestsFinished = true;
						}
					} else {
						createLap(mLap.getTestNumber());
						mLapFinished = false;
						setTestsFinished(false);
						mDataSource.lapCreated();
					}
				}
			}
		}
	}

	/**
	 * Creates lap in DB and retrieves instance
	 */
	private void createLap(int number) {
		// Tomorrow's laps are never stored, so mLap keeps whatever it held before.
		if (!isTomorrow()) {
			long id = EvneDorApplication.getCacheLayer().createLap(mDayInfo.getId(), number);
			mLap = EvneDorApplication.getCacheLayer().getLapById(id);
		}
	}

	/**
	 * Called on lap finish, instructs DB to set finish time
	 */
	public void lapFinished() {
		mLapFinished = true;
		mTestsFinished = true;
		// Sets both flags together so the progress bar and the tests state agree that the lap is
		// over.
		mLap.setFinishDate(mDayInfo.getDate(), Assistant.getCurrentTimestampSeconds());
	}

	/**
	 * Retrieves the current active lap, can be null, should be processed
	 * @return active lap
	 */
	public Lap getLap() {
		return mLap;
	}

	/**
	 * Called when there is a need to replace a word into another one
	 * @param position position of a word
	 * @param newWord word to replace with
	 */
	public void wordReplaced(int position, Word newWord) {
		mDataSource.replaceWord(position, newWord);
		updateMaxScore();
	}

	/**
	 * Sets number of passed tests for current lap
	 */
	public void setTestsPassed(int nm) {
		mTestsPassed = nm;
	}
}
