/*
 * Keeps in-memory copies of database data on top of DatabaseOperator: words by id, study days
 * grouped into months by encoded year-month, a working word list and tweet sets per country code.
 * Word lookups use the cache first and read only the missing ids from the database. The month
 * cache is rebuilt as a whole by updateDaysInfoCache, and most day queries read it as it stands,
 * so they see only what the last rebuild and later in-place edits left. createNewDay moves the
 * future-word lists forward, adds the next study day and, with an active subscription, schedules
 * today's words into it.
 */
package com.evnedor.android.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.database.models.DayInfo;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.calendar.MonthInfo;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.sync.EventManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class CacheLayer extends DatabaseOperator{

	/**
	 * Words by id, filled by getWords and cleared by a forced getWords.
	 */
	private SparseArray<Word> mWordCache = new SparseArray<Word>();
    /**
     * MonthInfo per encoded year-month, each holding its DayInfo entries by date.
     */
    private HashMap<Integer, MonthInfo> mMonthsCache = new HashMap<Integer, MonthInfo>();
    /**
     * Working word list, replaced by setWordsSynchronously or extended by setWordSynchronously;
     * getItems returns this same list.
     */
    private ArrayList<Word> mItems = new ArrayList<Word>();
    private HashMap<String, ArrayList<HashMap<String, String>>> mTweets = new HashMap<String, ArrayList<HashMap<String, String>>>();
    private Context mContext;

	public CacheLayer(Context context)
    {
        super(context);
        mContext = context;
    }
	
	/**
	 * Updates only the first matching pair in the word cache and the first in the working list, so
	 * the same Word object is changed once if it sits in both.
	 */
	public void updateWordAudioPaths(int originalId, int translationId, String originalWordAudio, String translationWordAudio)
	{
		for (int i = 0; i < mWordCache.size(); i++)
		{
			int key = mWordCache.keyAt(i);
		    Word word = mWordCache.get(key);
		    if (word.originalWordId == originalId && word.translationWordId == translationId)
		    {
		    	word.originalAudioFile = originalWordAudio;
		    	word.translationAudioFile = translationWordAudio;
		    	break;
		    }
		}
		
		for (Word word : mItems)
		{
			if (word.originalWordId == originalId && word.translationWordId == translationId)
	    	{
				word.originalAudioFile = originalWordAudio;
		    	word.translationAudioFile = translationWordAudio;
		    	break;
	    	}
		}
	}
	
	protected void cacheWords(ArrayList<Word> words)
	{
		for (Word word : words)
        {
            mWordCache.put(word.id, word);
        }
	}
	
	protected void cacheDays(ArrayList<DayInfo> daysInfo)
	{
		for(DayInfo day : daysInfo)
        {
            if (!mMonthsCache.containsKey(day.getYearMonth()))
            {
                mMonthsCache.put(day.getYearMonth(), new MonthInfo(day.getYearMonth()));
            }
            mMonthsCache.get(day.getYearMonth()).addDay(day);
        }
	}
	
	public HashMap<String, ArrayList<HashMap<String, String>>> getTweets()
	{
		return mTweets;
	}
	
	@Override
	public synchronized ArrayList<Word> getWords(ArrayList<Integer> wordsId)
	{
		return getWords(wordsId, false);
	}
	
	/**
	 * With force, the whole word cache is dropped, not only the requested ids, so every id is read
	 * from the database again; the result is sorted by Word's natural order, whatever the order of
	 * the ids.
	 */
	public synchronized ArrayList<Word> getWords(ArrayList<Integer> wordsId, boolean force)
    {
		if (force)
		{
			mWordCache.clear();
		}
        ArrayList<Word> existingWords = new ArrayList<Word>();
        ArrayList<Integer> notExistingWordsIds = new ArrayList<Integer>();

        for(Integer id : wordsId)
        {
            Word word = mWordCache.get(id);
            if(word != null)
            {
                existingWords.add(word);
            }
            else
            {
                notExistingWordsIds.add(id);
            }
        }
        if(!notExistingWordsIds.isEmpty())
        {
            // Only the ids missing from the cache go to the database, and the words read are
            // cached for later calls.
            ArrayList<Word> words = super.getWords(notExistingWordsIds);
            cacheWords(words);

            existingWords.addAll(words);
        }

        Collections.sort(existingWords);
        return existingWords;
    }

    public synchronized ArrayList<DayInfo> updateDaysInfoCache()
	{
        // A new map is built rather than clearing the old one, so months with no days left in the
        // database disappear.
        mMonthsCache = new HashMap<Integer, MonthInfo>();
        ArrayList<DayInfo> daysInfo = super.getDaysInfo();
        cacheDays(daysInfo);

        return daysInfo;
    }
	
	public ArrayList<Word> getItems()
	{
		return mItems;
	}

    /**
     * Replaces a previously placed word with a new one in the cached days.
     * @param previousWordId - ID of the word to be replaced
     * @param newWord - the word that takes its place
     */
    public synchronized void replaceWord(int previousWordId, Word newWord)
    {
        // The break leaves only the day loop of the current month, so at most one day per month
        // has the word replaced, and every month is still scanned.
        for(MonthInfo monthInfo : mMonthsCache.values())
        {
            for(DayInfo dayInfo : monthInfo.getDaysValues())
            {
                boolean found = dayInfo.replaceWord(previousWordId, newWord.id);
                if(found)
                {
                    break;
                }
            }
        }
    }

    /**
     * A null collection is ignored and keeps the current list; an empty one clears it.
     */
    public void setWordsSynchronously(Collection<Word> words)
	{
		if(words != null)
		{
            mItems.clear();
			mItems.addAll(words);
		}
	}

	public void setWordSynchronously(Word word)
	{
		if(word != null)
		{
			mItems.add(word);
		}
	}

    /**
     * Returns early only when no update is required and a day for today's date already exists;
     * otherwise it moves the future-word lists forward and creates the next study day.
     */
    public synchronized void createNewDay()
    {
        Context context = mContext;
        if (!Assistant.updateRequired(context))
        {
            int date = Assistant.getDateAsInt();
            if (dayExists(date))
            {
                return;
            }
        }

        // Today's list is reset before tomorrow's and later words are moved, so what moves into it
        // starts from empty.
        FutureWords.getTodayWords(context).resetWords();

        FutureWords.getTomorrowWords(context).moveWords();
        FutureWords.getLaterWords(context).moveWords();

        // Study day numbers continue from the highest stored one, so the first day ever becomes
        // max + 1.
        int number = getMaxStudyDayNumber() + 1;
        int date = Assistant.getDateAsInt();
        SharedPreferences preferences = context.getSharedPreferences("date_info",
            Context.MODE_PRIVATE);

        SharedPreferences.Editor pEditor = preferences.edit();
        long dayId = createNewDay(date, number, pEditor);
        EventManager.dayAdded(date);

        System.out.println("E10SBT: " + SubscriptionManager.isSubscriptionActive(context));

        ArrayList<Long> todayWords = FutureWords.getTodayWords(context).getWords();

        // Words are handled only when today's list reaches the words-per-day setting; a shorter
        // list is kept as it is for a later call.
        if (todayWords.size() >= SettingsManager.getWordsPerDayAmount(context))
        {
            // Without an active subscription the word ids are stored as today's expired words
            // instead of being scheduled into the new day.
            if (!SubscriptionManager.isSubscriptionActive(context))
            {
                SettingsManager.setTodayExpiredWords(context, todayWords);
            }
            else
            {
                for (long wordPair : todayWords)
                {
                    scheduleWordPair((int)wordPair, dayId, SettingsManager.getCurrentBaseListId(context), context);
                }
                SubscriptionHelper.incrementTrialDaysUsed(context);
            }
            // Both branches empty today's list once its words have been handed on.
            FutureWords.getTodayWords(context).resetWords();
        }
    }
	
	/**
	 * Flattens every cached month into one list of days, sorted by DayInfo's natural order.
	 */
	public ArrayList<DayInfo> getDaysInfoList()
	{
		ArrayList<MonthInfo> months = new ArrayList<MonthInfo>(mMonthsCache.values());
		ArrayList<DayInfo> days = new ArrayList<DayInfo>();

		for (MonthInfo month : months)
		{
			days.addAll(month.getDays().values());
		}
		Collections.sort(days);
		return days;
	}

    /**
     * Loads the month cache from the database when it is empty; returns null when the requested
     * month has no days.
     */
    public HashMap<Integer, DayInfo> getDaysInfoByMonth(int year, int month)
    {
        if(mMonthsCache.isEmpty())
        {
            updateDaysInfoCache();
        }
        return mMonthsCache.containsKey(Assistant.encodeYearMonthToInt(year, month)) ? mMonthsCache.get(Assistant.encodeYearMonthToInt(year, month)).getDays() : null;
    }

    /**
     * Reads only the cache, without reloading it, and returns null when the month is missing or
     * empty, today's date has no entry, or the entry does not report itself as today.
     */
    public DayInfo getToday()
    {
        DayInfo todayDayInfo = null;

        if (mMonthsCache.containsKey(Assistant.getCurrentMonth()))
        {
            MonthInfo monthDaysList = mMonthsCache.get(Assistant.getCurrentMonth());

            if (monthDaysList.getDays().size() != 0)
            {
                todayDayInfo = monthDaysList.getDays().get(Assistant.getDateAsInt());
                if (todayDayInfo == null || !todayDayInfo.isToday())
                    todayDayInfo = null;
            }
        }
        return todayDayInfo;
    }
	
	public DayInfo getDayByWord(Word word)
	{
		for (MonthInfo month : mMonthsCache.values())
		{
			for (DayInfo day : month.getDaysValues())
			{
				if (day.hasWord(word.id))
					return day;
			}
		}
		return null;
	}
	
	public MonthInfo getCurrentMonth()
	{
		return mMonthsCache.get(Assistant.getCurrentMonth());
	}
	
	public int getDaysQuantity()
	{
		int daysQuantity = 0;
		for (MonthInfo month : mMonthsCache.values())
		{
			daysQuantity += month.getDays().size();
		}
		return daysQuantity;
	}
	
	public void addTweets(String countryCode, ArrayList<HashMap<String, String>> tweetsSet)
	{
		mTweets.put(countryCode, tweetsSet);
	}
	
	/**
	 * Requires both the month and the day of the date to be cached, since neither lookup is
	 * checked for null.
	 */
	public boolean dayHasWord(int date, int wordId)
	{
		return mMonthsCache.get(Assistant.encodeYearMonthToInt(date)).getDayByDate(date).hasWord(wordId);
	}
	
	/**
	 * The word is fetched through the application's cache layer, added to the working list and to
	 * today's day, so a day for today must already be cached.
	 */
	public void addWordForToday(int wordId)
	{
		Word word = EvneDorApplication.getCacheLayer().getWordPair(wordId);
    	setWordSynchronously(word);
    	getToday().addWord(word.id);
	}
	
	public void createMonthInfoFromDaysInfo(ArrayList<DayInfo> daysInfo)
	{
	}

    public MonthInfo getMonthByYearAndMonth(int year, int month)
    {
        return mMonthsCache.get(Assistant.encodeYearMonthToInt(year, month));
    }

    public ArrayList<MonthInfo> getMonthsInfoAsSortedArray()
    {
        ArrayList<MonthInfo> monthsList = new ArrayList<MonthInfo>(mMonthsCache.values());
        Collections.sort(monthsList);
        return monthsList;
    }

    /**
     * Scans every cached day and returns the first one with this study day number, or null if none
     * has it.
     */
    public DayInfo getDayByDayNumber(int dayNumber)
    {
        for (MonthInfo month : mMonthsCache.values())
        {
            for (DayInfo day : month.getDays().values())
            {
                if (day.getStudyDayNumber() == dayNumber) {
                    return day;
                }
            }
        }

        return null;
    }
}
