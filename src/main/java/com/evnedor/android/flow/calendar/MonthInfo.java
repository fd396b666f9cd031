package com.evnedor.android.flow.calendar;

import com.evnedor.android.database.models.DayInfo;
import com.evnedor.android.inner.Assistant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Class that is used to keep information about the month by the cache layer.
 */
public class MonthInfo implements Comparable<MonthInfo> {
	
	// Fields
	private int mYearMonth;
	private HashMap<Integer, DayInfo> mDays;
	
	/**
	 * Constructor.
	 */
	public MonthInfo(int yearmonth) {
		mYearMonth = yearmonth;
		mDays = new HashMap<Integer, DayInfo>();
	}

	/**
	 * Constructor.
	 */
	public MonthInfo(int year, int month) {
		mYearMonth = Assistant.encodeYearMonthToInt(year, month);
		mDays = new HashMap<Integer, DayInfo>();
	}	
	
	/**
	 * Add the information for one day in the month
	 * @param day
	 */
	public void addDay(DayInfo day) {
		// Keyed by the date as YYMMDD; a second day with the same date replaces the first.
		mDays.put(day.getDate(), day);
	}
	
	/**
	 * Add multiple days for a month
	 * @param daysArr
	 */
	public void addDays(ArrayList<DayInfo> daysArr) {
		for(DayInfo tDay : daysArr) {
			addDay(tDay);
		}
	}	
	
	public int getYear() {
		// mYearMonth is YYMM00, for example 140300, so this gives 14; integer division has already
		// floored the value.
		return (int) Math.floor(mYearMonth/10000);
	}

	public int getMonth() {
		return (int) Math.floor((mYearMonth/100)%100);
	}
	public int getYearMonth() {
		return mYearMonth;
	}
	
	/**
	 * @param dayOfMonth The number in the month
	 * @return True if this day has words.
	 */
	public boolean dayOfMonthHasWords(int dayOfMonth) {
		// Day keys are mYearMonth + dayOfMonth, for example 140300 + 5 = 140305.
		return mDays.containsKey(mYearMonth + dayOfMonth) && !mDays.get(mYearMonth + dayOfMonth).isEmpty();
	}
	
	public boolean isDayOfMonthToday(int dayOfMonth) {
		return mDays.containsKey(mYearMonth + dayOfMonth) ? mDays.get(mYearMonth + dayOfMonth).isToday() : false; 		
	}	

	public Iterable<DayInfo> getDaysValues() {
		return mDays.values();
	}
	
	/**
	 * Returns the live map; changes to it change this month.
	 */
	public HashMap<Integer, DayInfo> getDays() {
		return mDays;
	}

	/**
	 * @param dayDateAsInt Date of day to find, given as YYMMDD.
	 * @return the day with the given number
	 */
	public DayInfo getDayByDate(int dayDateAsInt) {
		return mDays.get(dayDateAsInt); 
	}	
	
	/**
	 * @param dayNumber
	 * @return the day with the given day number
	 */
	public DayInfo getDayByStudyDayNumber(int dayNumber) {
		for (DayInfo info : mDays.values()) {
			if (info.getStudyDayNumber() == dayNumber) {
				return info;
			}
		}
		
		return null;
	}
	
	/**
	 * @return the study day number of the day, or -1 if there is none
	 */
	public int getStudyDayNumberForDayOfMonth(int dayOfMonth) {
		return mDays.containsKey(mYearMonth + dayOfMonth) ? mDays.get(mYearMonth + dayOfMonth).getStudyDayNumber() : -1;
	}

	/**
	 * For easier conversions
	 * @param day
	 * @return a calendar set to the given day of this month
	 */
	public Calendar getDate(int day) {
		return new GregorianCalendar(getYear() + 2000, getMonth() - 1, day);
	}	

	/**
	 * Implementing comparable
	 */
	@Override
	public int compareTo(MonthInfo another) {
		// Subtraction is safe from overflow for YYMM00 values.
		return mYearMonth - another.mYearMonth;		
	}

	@Override
	public boolean equals(Object o) {
		// Throws ClassCastException for a non-MonthInfo argument.
		return mYearMonth == ((MonthInfo) o).mYearMonth;
	}

	@Override
	public int hashCode() {
		return mYearMonth;
	}

	public DayInfo getDayByDayOfMonth(int dayOfMonth) {
		// Goes through the study day number; if that is -1, the loop returns null unless some day
		// has number -1.
		return getDayByStudyDayNumber(getStudyDayNumberForDayOfMonth(dayOfMonth));
	}
}
