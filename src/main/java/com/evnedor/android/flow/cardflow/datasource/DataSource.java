/*
 * Builds and updates the ordered list of card parameters that the day's card pager shows, based on
 * DayManager state, subscription and settings checks. The constructor loads the day's words from
 * the cache layer, and handleEvent turns each DataSourceEvent into card-building steps, some left
 * to subclasses through the abstract methods. Three lists are shared by every method:
 * mWordsForPager holds the words still to study as WORD or TEST params, mAllWordsForDay holds
 * every word of the day, and mCardParamsForPosition holds what each pager position shows.
 * getCardsCount can report more positions than exist, and getViewTypeForPosition then appends a
 * further batch of cards when the pager asks for a position past the list.
 */
package com.evnedor.android.flow.cardflow.datasource;

import android.os.Handler;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.account.LinguisticProfileLogic;
import com.evnedor.android.analytics.MixPanelAnalytics.SourceScreen;
import com.evnedor.android.coupons.Coupon;
import com.evnedor.android.database.models.DayInfo;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyBrainWashCard.BrainWashPage;
import com.evnedor.android.flow.cardflow.cards.EasyBrainWashCard.EasyBrainWashCardParams;
import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;
import com.evnedor.android.flow.cardflow.cards.EasyCouponCard.EasyCouponCardParams;
import com.evnedor.android.flow.cardflow.cards.EasyFreeOptionsCard.EasyFreeOptionsCardParams;
import com.evnedor.android.flow.cardflow.cards.EasyInviteCard.EasyInviteCardParams;
import com.evnedor.android.flow.cardflow.cards.EasyLinguisticProfileCard.EasyLinguisticProfileCardParams;
import com.evnedor.android.flow.cardflow.cards.EasyPurchaseCard.EasyPurchaseCardParams;
import com.evnedor.android.flow.cardflow.cards.EasySurveyCard.EasySurveyCardParams;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard.EasyWordTestCardParams;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.LocalizationManager;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.SubscriptionManager;
import com.mixpanel.android.mpmetrics.Survey;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public abstract class DataSource implements DataSourceInterface
{
	protected DayManager mDayManager;
	private ArrayList<EasyWordTestCardParams> mWordsForPager;
	private ArrayList<Word> mAllWordsForDay;
	private ArrayList<EasyCardParams> mCardParamsForPosition;
	
	private int mFirstTestPosition = -1;
	private int mCheckMarksClicked = 0;
	private int mPreviousCardCount = 0;
	private int mTotalWordsCount;
	
	public enum DataSourceEvent
	{
		DAY_INITIALIZED,
		EXPIRED_WORD_SELECTION_FINISHED,
		WORD_SELECTION_FINISHED,
		REPEAT_LAP_CLICKED,
		FINISHED_LAP_CLICKED,
		TEST_FUCKED_UP,
		TEST_CORRECT,
		BRAINWASH_CLICKED
	}
	
	public DataSource(DayManager inDayManager)
	{
		mDayManager = inDayManager;
		mWordsForPager = new ArrayList<EasyWordTestCardParams>();
		mAllWordsForDay = new ArrayList<Word>();
		mCardParamsForPosition = new ArrayList<EasyCardParams>();
		
		// Passing true drops words passed today. The list stays non-empty whenever the day has
		// words, because removeWordsPassedToday restores the full list when all of them were
		// passed, so only a missing DayInfo or a wordless day leaves selection unfinished here.
		getWordsFromDatabase(true);
		if (mWordsForPager.size() != 0)
			mDayManager.setWordSelectionFinished(true);
	}
	
	@Override
	public void handleEvent(DataSourceEvent inEvent)
	{
		handleEvent(inEvent, null);
	}
	
	@Override
	public void handleEvent(DataSourceEvent inEvent, Object inObject)
	{
		// Read once per event and used only by the DAY_INITIALIZED branch.
		boolean hasSubscription = SubscriptionManager.isSubscriptionActive(mDayManager.getActivity());
		switch(inEvent)
		{
			case DAY_INITIALIZED:
				// The card list is rebuilt from scratch. When both the lap and the tests are
				// finished, the final else returns early, so the adapter is not notified for that
				// case.
				removeAllCards();
				// we have no words left today, show done card
				if(!mDayManager.isLapFinished() && mDayManager.areTestsFinished())
					addCard(CardType.COMPLETED);
				else if(!mDayManager.areTestsFinished())
				{		
					// in case we have ANY welcome cards then addCard them otherwise go to the word cards.
					createWelcomeCards();
					
					// add linguistic profile card
					if(getTotalWordsCount() == getWordsForPager().size()
							&& SettingsManager.getLinguisticProfileLastShownDay(mDayManager.getActivity(), LanguagesManager.getCurrentLanguagePairId() + "") != mDayManager.getDayNumber()
							&& mDayManager.isToday()
							&& !LinguisticProfileLogic.isCompleted(mDayManager.getActivity()))
					{
						// The day-number check on the line above includes a case where 0 == 0 with
						// no words at all. This guard keeps the profile card out of such a day.
						if(getTotalWordsCount() != 0)
							addCard(new EasyLinguisticProfileCardParams(true));
					}
					
					// The NEXT_DAY card needs an active subscription plus either a purchase or a
					// remaining-day count other than 1. For example, an active unpurchased
					// subscription with exactly 1 day left gets the PURCHASE card instead.
					if (mDayManager.isTomorrow())
					{				
						//if there is an active subscription and (a purchase was made or the remaining days aren't exactly one)
						if(  hasSubscription && (SubscriptionHelper.hasPurchasedSubscription(mDayManager.getActivity()) || (SubscriptionManager.getRemainingDays(mDayManager.getActivity()) != 1) ) )
							addCard(CardType.NEXT_DAY);
						else
							addCard(new EasyPurchaseCardParams(CardType.PURCHASE, SourceScreen.TOMORROW));
					}
					else if (getWordsCount() == 0 && !mDayManager.areTestsFinished() && hasSubscription)
						addCard(CardType.WORD_SELECTION);
					else
						dayInitialized();
				}
				else
					return;
				break;
				
			case WORD_SELECTION_FINISHED:	
				// The total is taken from the freshly selected words, so it matches the pager list
				// until words start being removed.
				mTotalWordsCount = mWordsForPager.size();
				
				if(!LinguisticProfileLogic.isCompleted(mDayManager.getActivity()))
					addCard(new EasyLinguisticProfileCardParams(true));
				
				if(mDayManager.getDayNumber() == 3 && !SubscriptionHelper.hasPurchasedSubscription(mDayManager.getActivity()))
					addCard(CardType.INTELLECTUAL_SELECT);

				// The subclass adds its cards after the profile card and the day-3
				// INTELLECTUAL_SELECT card, so those come first in the flow.
				wordSelectionFinished();
				requestNativeAd();
				break;
				
			case REPEAT_LAP_CLICKED:		
				repeatLapClicked();
				break;
				
			case TEST_FUCKED_UP:
				// For the TEST_* events, inObject must be an EasyWordTestCard or the cast throws.
				// BRAINWASH_CLICKED has no case and only reaches the adapter refresh below.
				testFuckedUp((EasyWordTestCard)inObject);
				break;
				
			case TEST_CORRECT:
				testCorrect((EasyWordTestCard)inObject);
				break;
				
			case FINISHED_LAP_CLICKED:
				finishedLapClicked();
				break;
				
			case EXPIRED_WORD_SELECTION_FINISHED:
				expiredWordSelectionFinished();
		}
		
		mDayManager.getCardFlowPagerAdapter().notifyDataSetChanged();
	}
	
	@Override
	public ArrayList<EasyWordTestCardParams> getWordsForPager()
	{
		return mWordsForPager;
	}
	
	@Override
	public ArrayList<Word> getAllWordsForDay()
	{
		return mAllWordsForDay;
	}
	
	@Override
	public Word getWord(int inPosition)
	{
		// The position indexes the word list, not the card list.
		return mWordsForPager.get(inPosition).getWord();
	}
	
	
	@Override
	public void addWord(long inDayWordPairId)
	{
		// The word goes into both word lists but not into the card list, and mTotalWordsCount is
		// left unchanged.
		Word word = EvneDorApplication.getCacheLayer().getWord(inDayWordPairId);
		mWordsForPager.add(new EasyWordTestCardParams(CardType.WORD, word));
		mAllWordsForDay.add(word);
	}
	
	public void replaceWord(int inPosition, Word inNewWord)
	{
		// The position indexes the card list and must hold an EasyWordTestCardParams, otherwise
		// the cast throws. The old word is kept so its wordPairId can find its other occurrences.
		EasyWordTestCardParams cardParams = (EasyWordTestCardParams)mCardParamsForPosition.get(inPosition);
		Word word = cardParams.getWord();
		cardParams.setWord(inNewWord);
		
		for(EasyCardParams paramsForPosition : mCardParamsForPosition)
		{
			if(paramsForPosition instanceof EasyWordTestCardParams)
			{
				cardParams = (EasyWordTestCardParams)paramsForPosition;
				if(cardParams.getWord().wordPairId == word.wordPairId)
					cardParams.setWord(inNewWord);
			}
		}
		
		for(int i = 0; i < mWordsForPager.size(); i++)
			if(mWordsForPager.get(i).getWord().wordPairId == word.wordPairId)
			{
				// The pager entry is replaced with a new WORD params object, so a TEST type it had
				// is not kept.
				mWordsForPager.set(i, new EasyWordTestCardParams(CardType.WORD, inNewWord));
				break;
			}
		
		for(int i = 0; i < mAllWordsForDay.size(); i++)
			if(mAllWordsForDay.get(i).wordPairId == word.wordPairId)
			{
				mAllWordsForDay.set(i, inNewWord);
				break;
			}
	}
	
	public void expiredWordSelectionFinished()
	{
		// remove the current card and all cards after it
		int curPos = mDayManager.getCardFlowPager().getCurrentItem(); 
		// i is never incremented. Each removal shifts later cards down, and the loop stops when
		// the size falls to curPos. For example, curPos 2 and 5 cards gives three removals and
		// leaves 2 cards.
		for(int i = curPos; i < getRealCardsCount();)
			removeCard(i);
		
		mAllWordsForDay.clear();
		mWordsForPager.clear();
	}
	
	@Override
	public void handleFirstCardRelatedEvent(FlowManager.CardEvent event)
	{
		
	}
	
	@Override
	public CardType getViewTypeForPosition(int inPosition)
	{
		// Positions at or past the real list make this method append one batch of cards, chosen in
		// order: expired cards, then subclass test cards while the lap is unfinished, then word
		// cards. The requested position must fall inside the list after that single batch.
		if(inPosition >= getRealCardsCount())
		{
			EasyAppStateManager.log("DS: position >= cards count");
			// populate "fake" cards for no subs/last lap finished/last word selected
			if(!SubscriptionManager.isSubscriptionActive(mDayManager.getActivity()) && mDayManager.isToday() && getTotalWordsCount() == 0)
			{	
				createExpiredCards();
				EasyAppStateManager.log("DS: created expire cards");
			}
			else if(!mDayManager.isLapFinished())
			{
				createWordTestCards();
				EasyAppStateManager.log("DS: created word test cards");
			}
			else
			{
				createWordCards();
				EasyAppStateManager.log("DS: created word cards");
			}
		}
		
		return mCardParamsForPosition.get(inPosition).getType();
	}
	
	@Override
	public EasyCardParams getCardParamsForPosition(int inPosition)
	{
		return mCardParamsForPosition.get(inPosition);
	}
	
	@Override
	public int getCardsCount()
	{
		// if last lap finished/last word selected
		int cardsCountReturnValue = mCardParamsForPosition.size();
		// Returns 10000 instead of the real size when the lap is finished, when selection is done
		// with words present, or when there is no active subscription on today with no words.
		// Positions past the list are filled by getViewTypeForPosition.
		if((mDayManager.isLapFinished() || (mDayManager.isWordSelectionFinished() && getWordsForPager().size() != 0)) || (!SubscriptionManager.isSubscriptionActive(mDayManager.getActivity()) && mDayManager.isToday() && getTotalWordsCount() == 0))
			cardsCountReturnValue = 10000;
		
		// Logs only on a change, with mPreviousCardCount holding the last value returned.
		if(cardsCountReturnValue != mPreviousCardCount)
		{
			EasyAppStateManager.log("DS: cards count changed from " + mPreviousCardCount + " to " + cardsCountReturnValue);
			
			String conditions = "DS: cards count change conditions: LF: " + mDayManager.isLapFinished() + "; WSF: " + mDayManager.isWordSelectionFinished() +
					  "; WFPsize: " + getWordsForPager().size() + "; subs: " + SubscriptionManager.isSubscriptionActive(mDayManager.getActivity()) +
					  "; today: " + mDayManager.isToday() + "; TWC: " + getTotalWordsCount();
			
			EasyAppStateManager.log(conditions);
			mPreviousCardCount = cardsCountReturnValue;
		}
		
		return cardsCountReturnValue;
	}

	public int getRealCardsCount()
	{
		return mCardParamsForPosition.size();
	}
	
	@Override
	public int getWordsCount()
	{
		return mWordsForPager.size();
	}
	
	public int getTotalWordsCount()
	{
		// Set when words load (before today's removals) and when word selection finishes. Removals
		// never lower it, so it equals getWordsCount only while no word has been dropped.
		return mTotalWordsCount;
	}
	
	protected void setTypeForPosition(int inPosition, CardType inType)
	{
		EasyCardParams cardParams = mCardParamsForPosition.get(inPosition);
		cardParams.setType(inType);
	}
	
	protected void addCard(EasyCardParams inCardParams)
	{
		mCardParamsForPosition.add(inCardParams);
		EasyAppStateManager.log("DS: added card " + inCardParams.getType());
	}
	
	protected void addCard(CardType inCardType)
	{
		addCard(inCardType, null);
	}
	
	protected void addCard(CardType inCardType, Object inObject)
	{
		addCardForPosition(inCardType, inObject, mCardParamsForPosition.size());
	}
	
	protected void addNextCard(EasyCardParams inCardParams)
	{
		// The card is inserted directly after the pager's current item. For example, with current
		// item 4 it lands at index 5 and later cards shift up by one.
		int curPos = mDayManager.getCardFlowPager().getCurrentItem(); 
		
		mCardParamsForPosition.add(curPos + 1, inCardParams);
		EasyAppStateManager.log("DS: added card " + inCardParams.getType() + " next");
	}
	
	protected void addCardForPosition(CardType inCardType, Object inObject, int inPosition)
	{
		EasyCardParams cardParams = new EasyCardParams(inCardType);
		// Only a Word object yields EasyWordTestCardParams. Any other object is ignored and a
		// plain EasyCardParams is built.
		if(inObject instanceof Word)
		{
			if(inCardType == CardType.TEST && mFirstTestPosition == -1)
				mFirstTestPosition = mCardParamsForPosition.size();
			
			cardParams = new EasyWordTestCardParams(inCardType, (Word)inObject);
		}
		
		mCardParamsForPosition.add(inPosition, cardParams);
		EasyAppStateManager.log("DS: added card " + cardParams.getType() + " for position " + inPosition);
	}
	
	protected void removeCard(int inPosition)
	{
		mCardParamsForPosition.remove(inPosition);
	}
	
	protected void removeAllCards()
	{
		mCardParamsForPosition.clear();
	}
	
	public void lapCreated()
	{
		// reload the words if the day's word count differs
		if(mWordsForPager.size() != mDayManager.getDayInfo().getWordsCount())
			getWordsFromDatabase(false);
	}
	
	public void getWordsFromDatabase(boolean inRemove)
	{
		// When DayInfo is null both lists end up empty and mTotalWordsCount keeps its previous
		// value.
		mWordsForPager.clear();
		mAllWordsForDay.clear();
			
		if(mDayManager.getDayInfo() != null)
		{
			System.out.println("E10W: DataSource getWordsFromDatabase");
			ArrayList<Word> wordList = EvneDorApplication.getCacheLayer().getWords(mDayManager.getDayInfo().getWordIds(), true);
			System.out.println("E10W: Words count: " + wordList.size());
			
			// sort the words
			Collections.sort(wordList);
			
			// turn the word list into an ArrayList of WordTestCardParams objects
			mWordsForPager = new ArrayList<EasyWordTestCardParams>();

			for(Word word : wordList)
				mWordsForPager.add(new EasyWordTestCardParams(CardType.WORD, word));
			
			// A separate copy of the list, so removals from mWordsForPager leave the full day list
			// intact. Both fields get new list objects, so lists returned earlier by the getters
			// are not updated.
			mAllWordsForDay = new ArrayList<Word>(wordList);
			
			// must be set before the words passed today are removed
			mTotalWordsCount = mWordsForPager.size();
			if (inRemove)
				removeWordsPassedToday();
		}
	}
	
	/**
	 * Drops words whose test state was changed today, has state 1, and belongs to the current lap.
	 * The tests passed are counted as the original size minus the remaining count. For example, 10
	 * words with 3 matching gives a remaining count of 7 and 3 passed.
	 */
	private void removeWordsPassedToday()
	{
		if(mWordsForPager.size() != 0)
		{
			ArrayList<EasyWordTestCardParams> allWordsForPager = new ArrayList<EasyWordTestCardParams>(mWordsForPager);
			int remainingCount = mWordsForPager.size();
			// The index advances only when nothing is removed, because a removal shifts the next
			// word into slot i.
			for(int i = 0; i < remainingCount;)
			{
				if(mWordsForPager.get(i).getWord().wordPairTestState == null)
					i++;
				else
				{
					int wordDateChangedInt = mWordsForPager.get(i).getWord().wordPairTestState.getDateChangedInt();
					int dateAsIntNow = Assistant.getDateAsInt();
					// Dates are compared as the integers from Assistant.getDateAsInt, and lapId
					// must match the current lap's id.
					if(wordDateChangedInt == dateAsIntNow && mWordsForPager.get(i).getWord().wordPairTestState.state == 1 && mWordsForPager.get(i).getWord().wordPairTestState.lapId == mDayManager.getLap().getId())
					{
						mWordsForPager.remove(i);
						remainingCount--;
					}
					else
						i++;
				}
			}
			//synchronize the word count information to the day manager
			mDayManager.setTestsPassed(allWordsForPager.size() - remainingCount);
			
			// after this code, we have the word list that will appear on the screen in mWordsForPager
			if(remainingCount == 0)
			{
				// For example, 10 words all passed today leaves 0 remaining. The day manager gets
				// 10 tests passed and finished tests, and the pager gets all 10 words back.
				mDayManager.setTestsFinished(true);
				mWordsForPager = allWordsForPager;
			}
		}
	}
	
	private void finishedLapClicked()
	{
		// The day manager is told first, so the checks below see the finished lap.
		mDayManager.lapFinished();
		
		boolean showProfile = false;
		// The profile card is chosen on day 1 after test 1 or day 2 after test 2.
		if((mDayManager.getDayNumber() == 1 && mDayManager.getLap().getTestNumber() == 1) || (mDayManager.getDayNumber() == 2 && mDayManager.getLap().getTestNumber() == 2))
			showProfile = true;
		
		boolean isLoggedIn = SettingsManager.isLoggedIn(mDayManager.getActivity());
		
		boolean endSoon = false;
		//if a sub expires today, or it's a daily sub that wasn't bought and it's study day 3
		if( SubscriptionManager.getExpirationTime(mDayManager.getActivity()) == Assistant.getDateAsInt() || (SubscriptionManager.getSubscriptionType(mDayManager.getActivity()).equals("daily") && !SubscriptionHelper.hasPurchasedSubscription(mDayManager.getActivity()) && Assistant.getStudyDayNumber(mDayManager.getActivity()) == 3) )
			endSoon = true;
		
		boolean moreThanOneLap = false;
		// A latest day with tests other than -1 replaces the day-finished and brain-wash sequence
		// with a single PREVIOUS_DAY card.
		if(mDayManager.getFlowManager().getLatestDayWithTests() != -1)
			moreThanOneLap = true;
		
		SettingsManager.hasClickedDontOfferReview(mDayManager.getActivity());
		
		boolean hasInvited = SettingsManager.hasInvitedFriends(mDayManager.getActivity());
		
		//add coupons!
		if(!LocalizationManager.shouldHideCoupons())
		{
			// Coupons and an available survey go in first, ahead of the single profile, timer,
			// invite or register card chosen below.
			ArrayList<Coupon> aJustUnlockedCoupons = Coupon.getJustUnlockedCoupons(mDayManager.getActivity());
			
			for(Coupon aCoupon : aJustUnlockedCoupons)
				addCard(new EasyCouponCardParams(CardType.COUPON, aCoupon, SourceScreen.MAIN_SECTION));
		}
		
		// check for surveys
		Survey availableSurvey = EvneDorApplication.mixPanel.getPeople().getSurveyIfAvailable();

		if(availableSurvey != null)
		{
			addCard(new EasySurveyCardParams(CardType.SURVEY, availableSurvey));
		}
		
		if(showProfile)
		{
			addCard(new EasyLinguisticProfileCardParams(false));
		}
		else if(isLoggedIn)
		{
			if(hasInvited)
			{		
				if(endSoon)
				{			
					addCard(CardType.EXPIRE_TIMER);
				}
				else
				{
					addCard(new EasyLinguisticProfileCardParams(false));
				}
			}
			else 
			{
				// A logged-in user who has not invited gets nothing here if they declined invites
				// or Facebook is hidden.
				if(!SettingsManager.hasClickedDontOfferInvites(mDayManager.getActivity()) && !LocalizationManager.shouldHideFacebook())
				{
					addCard(new EasyInviteCardParams(CardType.INVITE, SourceScreen.POSTACH));
				}
			}
		}
		else
		{			
			addCard(CardType.REGISTER);
		}
		
		if(moreThanOneLap)
			addCard(CardType.PREVIOUS_DAY);
		else
		{
			addCard(CardType.DAY_FINISHED);
			
			addCard(new EasyBrainWashCardParams(BrainWashPage.FILTER));
			addCard(new EasyBrainWashCardParams(BrainWashPage.LONGSHIT));
			addCard(new EasyBrainWashCardParams(BrainWashPage.LIST));
			
			//buy card if nothing was purchased yet
			if(!SubscriptionHelper.hasPurchasedSubscription(mDayManager.getActivity()))
				addCard(new EasyBrainWashCardParams(BrainWashPage.PURCHASE));
			
			// unregistered users on study day 1 get a register card
			if(Assistant.getStudyDayNumber(mDayManager.getActivity()) == 1 && !isLoggedIn)
				addCard(CardType.REGISTER);
		}
		
		// Word cards for every word of the day, including ones passed today, follow all of the
		// cards above.
		createWordCards();
	}
	
	private void createWelcomeCards()
	{
		boolean hasBought = SubscriptionHelper.hasPurchasedSubscription(mDayManager.getActivity());
		boolean active = SubscriptionManager.isSubscriptionActive(mDayManager.getActivity());
		boolean registered = SettingsManager.isLoggedIn(mDayManager.getActivity());
		boolean reviewOfferSeen = SettingsManager.hasSeenReviewOffer(mDayManager.getActivity());
		boolean noOfferSeen = SettingsManager.hasClickedDontOfferReview(mDayManager.getActivity());
		
		boolean endSoon = false;
		//if a sub expires today, or it's a daily sub and it's study day 3
		if( SubscriptionManager.getExpirationTime(mDayManager.getActivity()) == Assistant.getDateAsInt() || (SubscriptionManager.getSubscriptionType(mDayManager.getActivity()).equals("daily") && Assistant.getStudyDayNumber(mDayManager.getActivity()) == 3) )
			endSoon = true;
		
		// welcome cards are only for the current day
		if(!mDayManager.areTestsFinished() && mDayManager.isToday() && (mWordsForPager.size() == 0 || mWordsForPager.size() == mTotalWordsCount) && active)
		{
			if(mDayManager.getDayNumber() == 1)
			{
				// On day 1 with words loaded nothing is added. The early return skips no expired
				// cards, since that block below needs an inactive subscription and this one needs
				// an active one.
				if(mWordsForPager.size() != 0)
					return;
				addCard(CardType.WELCOME_CITY);
			}
			else if(mDayManager.getDayNumber() == 2 && !hasBought)
				addCard(CardType.WELCOME_OFFER);
			else if(!registered)
				addCard(CardType.WELCOME_REGISTER);	
			else if(!reviewOfferSeen && !noOfferSeen) //cond - don't show if offer already seen or declined
				addCard(CardType.WELCOME_PLAY);
			else if(endSoon)
				addCard(CardType.WELCOME_EXPIRE_TIMER);
			else
			{
				addCard(CardType.WELCOME_PLAN);
			}			
		}
		
		if(!active && mDayManager.isToday() && getTotalWordsCount() == 0)
		{
			int expirationDate = Assistant.getDateAsInt(SubscriptionManager.getExpirationTime(mDayManager.getActivity()), Calendar.DAY_OF_MONTH, 2);
			
			int arrivalDate = 0;
			DayInfo dayInfo = EvneDorApplication.getCacheLayer().getDayByDayNumber(3);
			if(dayInfo != null)
				arrivalDate = Assistant.getDateAsInt(dayInfo.getDate(), Calendar.DAY_OF_MONTH, 2);
			
			// finalDate is the later of a date derived from the expiration time and one derived
			// from day 3's date. When no day 3 exists, arrivalDate stays 0 and only the expiration
			// date counts.
			int finalDate = expirationDate > arrivalDate ? expirationDate : arrivalDate;
			
			boolean dateOver = finalDate < Assistant.getDateAsInt();
			// WELCOME_DISCOUNT needs finalDate to be before today and the landing sale not already
			// recorded as seen today.
			boolean discountSeen = SettingsManager.getLandingSaleLastSeenDate(mDayManager.getActivity()) == Assistant.getDateAsInt() ? true : false;
			
			if(dateOver && !discountSeen)
			{
				addCard(CardType.WELCOME_DISCOUNT);
			}
			
			createExpiredCards();
		}
	}
	
	private void createExpiredCards()
	{		
		// add the expired cards
		addCard(CardType.WELCOME_EXPIRED); 
		
		if(!LocalizationManager.shouldHideFacebook())
			addCard(new EasyFreeOptionsCardParams(CardType.FREE_OPTIONS, SourceScreen.EXPIRE_CARD));
		addCard(CardType.EXPIRED_WORD_ADD);
		
		addCard(CardType.WELCOME_EXPIRED);
		
		if(!LocalizationManager.shouldHideFacebook())
			addCard(new EasyFreeOptionsCardParams(CardType.FREE_OPTIONS, SourceScreen.EXPIRE_CARD));
		addCard(CardType.EXPIRED_WORD_ADD);
	}
	
	private void createWordCards()
	{
		// add all words as word cards to the manager
		for (Word word : mAllWordsForDay)
			addCard(new EasyWordTestCardParams(CardType.WORD, word));
	}
	
	private void createAdCard()
	{
	}
	
	public int getFirstTestPosition()
	{
		// Stays -1 until addCardForPosition adds a TEST card with a Word.
		return mFirstTestPosition;
	}
	
	public int getFirstWordPosition(int inStartPosition)
	{
		int returnValue = -1;
		// The scan stops before the real count, so getViewTypeForPosition never appends cards
		// here. It returns -1 when no WORD card follows inStartPosition.
		for (int position = inStartPosition ; position < getRealCardsCount() ; position++)
			if(getViewTypeForPosition(position) == CardType.WORD)
			{
				returnValue = position;
				break;
			}
		return returnValue;
	}
	
	public int getFirstCardPosition(int inStartPosition, CardType inCardType)
	{
		int returnValue = -1;
		// This is the same scan as getFirstWordPosition, but for any card type.
		for (int position = inStartPosition ; position < getRealCardsCount() ; position++)
			if(getViewTypeForPosition(position) == inCardType)
			{
				returnValue = position;
				break;
			}
		return returnValue;
	}
	
	/**
	 * Words are matched by id here; the pager and card entries holding an equal word get it.
	 */
	public void updateWordAudioPaths(int inWordId, String inOriginalName, String inTranslationName)
	{
		Word word = null;
		for(Word aWord : mAllWordsForDay)
		{
			// Only the first word with this id is changed, and it is changed in place.
			if(aWord.id == inWordId)
			{
				aWord.originalAudioFile = inOriginalName;
				aWord.translationAudioFile = inTranslationName;
				
				word = aWord;
				break;
			}
		}
		
		// When no word has the id, nothing else is touched. Entries holding the same object
		// already see the new paths, and setWord also covers entries whose word is merely equal to
		// it.
		if(word != null)
		{
			for(EasyWordTestCardParams params : mWordsForPager)
				if(params.getWord().equals(word))
					params.setWord(word);
			
			for(EasyCardParams aParams : mCardParamsForPosition)
			{
				if(aParams instanceof EasyWordTestCardParams)
					if(((EasyWordTestCardParams)aParams).getWord().equals(word))
						((EasyWordTestCardParams)aParams).setWord(word);
			}
		}
	}
	
	private void requestNativeAd()
	{
	}
	
	public void checkMarkClicked(EasyWordTestCard inDiscardTestCard)
	{
		// Every call is counted, including clicks whose word is not found in the pager list.
		mCheckMarksClicked++;
		
		EasyWordTestCardParams wordTestCardParams = null;
		for(EasyWordTestCardParams aParams : mWordsForPager)
		{
			// Words are matched by reference, not by equals.
			if(aParams.getWord() == inDiscardTestCard.getWord())
			{
				wordTestCardParams = aParams;
				break;
			}
		}
		
		if(wordTestCardParams != null)
		{
			// check if the type of the discarded card is "regular" word or "fucked up" word
			CardType type = wordTestCardParams.getType(); 
			// This toggles the word: WORD or TEST_FUCKED_UP becomes TEST, and TEST becomes WORD.
			// Only cards after the current pager item change, so cards already passed keep their
			// type.
			if(type == CardType.WORD || type == CardType.TEST_FUCKED_UP)
			{
				// change the card type
				wordTestCardParams.setType(CardType.TEST);
				
				// search the rest of the cards after the current position
				// and turn the cards of this word into test cards
				int startPosition = mDayManager.getCardFlowPager().getCurrentItem() + 1; 
				for (int i = startPosition ; i < mCardParamsForPosition.size() ; i++)
				{
					EasyCardParams cardParamsFromPosition = mCardParamsForPosition.get(i);
					if(cardParamsFromPosition instanceof EasyWordTestCardParams)
						if(((EasyWordTestCardParams)cardParamsFromPosition).getWord() == wordTestCardParams.getWord())
							cardParamsFromPosition.setType(CardType.TEST);
				}
			}
			else if(type == CardType.TEST)
			{
				// change the card type
				wordTestCardParams.setType(CardType.WORD);
				
				// search the rest of the cards after the current position
				// and turn the cards of this word back into regular words
				int startPosition = mDayManager.getCardFlowPager().getCurrentItem() + 1; 
				for (int i = startPosition ; i < mCardParamsForPosition.size() ; i++)
				{
					EasyCardParams cardParamsFromPosition = mCardParamsForPosition.get(i);
					if(cardParamsFromPosition instanceof EasyWordTestCardParams)
						if(((EasyWordTestCardParams)cardParamsFromPosition).getWord() == wordTestCardParams.getWord())
							cardParamsFromPosition.setType(CardType.WORD);
				}
			}
			
			// The Handler uses the calling thread's Looper, so this must be called on a thread
			// that has one. After 200 ms the adapter is refreshed, and from the third click onward
			// the pager also scrolls to the next card.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mDayManager.getCardFlowPagerAdapter().notifyDataSetChanged();
					
					if(mCheckMarksClicked > 2)
						mDayManager.getCardFlowPager().scrollToNext();
				}
			}, 200);
		}
	}
	
	public CardType getWordForPagerCardType(Word inWord)
	{
		ArrayList<EasyWordTestCardParams> wordsForPager = getWordsForPager();
		for(EasyWordTestCardParams params : wordsForPager)
		{
			// A reference match. A word missing from the pager list, such as one removed as passed
			// today, gives NONE.
			if(params.getWord() == inWord)
				return params.getType();
		}
		return CardType.NONE;
	}
	
	protected ArrayList<EasyCardParams> getCardParamsForPosition()
	{
		// Returns the live list, so subclass changes show directly in the pager.
		return mCardParamsForPosition;
	}
	
	/**
	 * Called from getViewTypeForPosition when the lap is unfinished and the pager asks for a
	 * position past the list. It must append enough cards to cover that position.
	 */
	protected abstract void createWordTestCards();
	
	/**
	 * Called on DAY_INITIALIZED when the day is neither tomorrow nor waiting for word selection,
	 * after any welcome and profile cards.
	 */
	protected abstract void dayInitialized();

	protected abstract void wordSelectionFinished();

	protected abstract void testCorrect(EasyWordTestCard inEasyWordTestCard);

	protected abstract void testFuckedUp(EasyWordTestCard inEasyWordTestCard);
	
	protected abstract void repeatLapClicked();
	
}
