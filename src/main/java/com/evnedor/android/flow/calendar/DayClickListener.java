package com.evnedor.android.flow.calendar;

import android.util.MonthDisplayHelper;
import android.view.View;
import android.widget.AdapterView;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.flow.FlowManager;

/**
 * Class that listens for clicks on cells in the calendar gridview. 
 */
public class DayClickListener implements AdapterView.OnItemClickListener {
	
	private MonthDisplayHelper mMonthDisplayHelper;
	private MonthInfo mMonth;
	private FlowManager mFlowManager;

	/**
	 * Constructor
	 * 
	 * @param h
	 */
	public DayClickListener(MonthDisplayHelper h, MonthInfo month,
			FlowManager m) {
		mMonthDisplayHelper = h;
		mMonth = month;
		mFlowManager = m;
	}

	/**
	 * @see android.widget.AdapterView.OnItemClickListener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid index of day 1. For example, row 0 and column 2 give 2, and with 31 days lp is 33,
		// which excludes the next month's cells.
		int fp = mMonthDisplayHelper.getRowOf(1) * 7 + mMonthDisplayHelper.getColumnOf(1);
		int lp = fp + mMonthDisplayHelper.getNumberOfDaysInMonth();
		
		// Check if a day from this month was clicked
		if (position >= fp && position < lp) {			
			// position + 1 - fp turns the grid index into the day of the month. Data comes from
			// the cache layer, not from mMonth.
			int newDayNumber = EvneDorApplication.getCacheLayer()
					.getMonthByYearAndMonth(mMonth.getYear(), mMonth.getMonth())
					.getStudyDayNumberForDayOfMonth(position + 1 - fp);
			
			// -1 means the day has no study day
			if (newDayNumber != -1) {
				mFlowManager.selectDay(newDayNumber, true);
			}
		}
	}
}
