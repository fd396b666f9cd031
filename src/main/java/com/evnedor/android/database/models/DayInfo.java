/*
 * Holds one study day: its database id, an integer-encoded date, its study day number and the
 * ordered ids of the day's words. The word list can be reloaded from the cache layer or edited in
 * place, and progress comes from the day's latest lap. The year is the date divided by 10000 and
 * the day of month is its last two digits. Ordering, equality and hashing all use the date alone.
 */
package com.evnedor.android.database.models;

import android.content.Context;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.inner.Assistant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class DayInfo implements Comparable<DayInfo> {

	private long mDayId;
	private int mCurrentDate;
	private int mStudyDayNumber;
	private ArrayList<Integer> mWordIds;

	public DayInfo(int currentStudyDay, ArrayList<Integer> wordIds, long dayId, int currentDate) {
		mStudyDayNumber = currentStudyDay;
		mWordIds = wordIds;
		mDayId = dayId;
		mCurrentDate = currentDate;
	}

	/**
	 * Used for a day not yet stored: the id and date stay 0, and the word list starts empty.
	 */
	public DayInfo(int studyDay) {
		mStudyDayNumber = studyDay;
		mWordIds = new ArrayList<Integer>();
	}

	/**
	 * Replaces the list as a whole, so edits made with addWord or removeWord are discarded.
	 */
	public void updateWords() {
		mWordIds = EvneDorApplication.getCacheLayer().getWordIdsForStudyDay(mStudyDayNumber);
	}

	public ArrayList<Integer> getWordIds() {
		return mWordIds;
	}

	public int getStudyDayNumber() {
		return mStudyDayNumber;
	}

	public int getDayOfMonth() {
		return mCurrentDate % 100;
	}

	public float getDayProgress() {
		float progress = 0.0f;
		try {
			Lap lap = EvneDorApplication.getCacheLayer().getLatestLapForDay(getId());
			float testNumber = lap.getTestNumber();
			boolean isFinished= lap.getFinishDate() != 0;


			// A lap has four tests, and an unfinished lap counts only the tests before the current
			// one: test 3 gives 0.5 while running and 0.75 once finished.
			progress = isFinished ? testNumber / 4f : (testNumber - 1) / 4f;
		} catch (Exception e) {
			EasyAppStateManager.sendCrashlyticsReport(e);
		}
		return progress;
	}

	public int getYear() {
		return mCurrentDate / 10000;
	}

	public int getMonth() {
		return Assistant.getMonthFromDate(mCurrentDate);
	}

	public int getYearMonth() {
		return Assistant.encodeYearMonthToInt(getYear(), getMonth());
	}

	public int getDate() {
		return mCurrentDate;
	}

	public long getId() {
		return mDayId;
	}

	public int getWordsCount() {
		return mWordIds.size();
	}

	public boolean hasWord(int id) {
		return mWordIds.contains(id);
	}

	/**
	 * Compares study day numbers for the current language, unlike the no-argument overload, which
	 * compares encoded dates.
	 */
	public boolean isToday(Context context) {
		return mStudyDayNumber == Assistant.getStudyDayNumberForCurrentLanguage(context);
	}

	public boolean isEmpty() {
		return (mWordIds.size() == 0);
	}

	public boolean isToday() {
		return (mCurrentDate == Assistant.getDateAsInt());
	}

	public boolean isDate(Calendar date) {
		return Assistant.encodeDateToInt(date) == mCurrentDate;
	}

	public boolean replaceWord(int oldId, int newId) {
		boolean result = false;
		// Removing first yields the old position, so the new id takes its exact place and order is
		// kept; if oldId is absent, nothing is added and false is returned.
		int oldWordPosition = removeWord(oldId);
		if (oldWordPosition != -1) {
			result = true;
			mWordIds.add(oldWordPosition, newId);
		}
		return result;
	}

	public int removeWord(int wordId) {
		int result = 0;
		int currentId;
		for (Iterator<Integer> w = mWordIds.iterator(); w.hasNext();) {
			currentId = w.next().intValue();
			if (currentId == wordId) {
				// indexOf runs before remove, while the element is still in the list, so it gives
				// this element's position.
				result = mWordIds.indexOf(wordId);
				w.remove();
				return result;
			}
		}
		return -1;
	}

	/**
	 * Rejects duplicates: if the id is already present, the list is unchanged and false is
	 * returned.
	 */
	public boolean addWord(int wordId) {
		boolean result = false;
		if (!mWordIds.contains(wordId)) {
			mWordIds.add(wordId);
			result = true;
		}
		return result;
	}

	@Override
	public int compareTo(DayInfo dayInfo) {
		// Orders days by ascending encoded date.
		return mCurrentDate - dayInfo.mCurrentDate;
	}

	@Override
	public boolean equals(Object compareObject) {
		DayInfo compareDayInfo = (DayInfo) compareObject;
		return mCurrentDate == compareDayInfo.mCurrentDate;
	}

	@Override
	public int hashCode() {
		return mCurrentDate;
	}
}
