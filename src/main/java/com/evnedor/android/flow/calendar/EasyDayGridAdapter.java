/*
 * Fills one month grid with CalendarTextView cells laid out by a Monday-first MonthDisplayHelper.
 * Cell position p maps to row p/7 and column p%7. getView reads the words, today, selection and
 * progress state for that day from MonthInfo and pushes it into the cell. setMonth swaps the
 * MonthInfo and notifies the grid; the helper and the cell count stay as built.
 */
package com.evnedor.android.flow.calendar;

import android.content.Context;
import android.util.MonthDisplayHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;

public class EasyDayGridAdapter extends BaseAdapter {

	private Context mContext;
	private MonthDisplayHelper mMonthDisplay;
	private int mNumCells;
	private FlowManager mFlowManager;
	private MonthInfo mMonth;

	public EasyDayGridAdapter(Context context, MonthDisplayHelper helper,
			FlowManager flowManager, MonthInfo month) {
		mContext = context;
		mFlowManager = flowManager;
		mMonthDisplay = helper;
		mMonth = month;

		// The row count is the last day's row plus one, times 7. Example: a 31-day month starting
		// on Saturday (column 5) puts day 31 at index 35, which is row 5, so the grid has 6 rows
		// and 42 cells.
		mNumCells = ((int) Math.floor(mMonthDisplay
				.getRowOf(mMonthDisplay.getNumberOfDaysInMonth())) + 1) * 7;
	}

	@Override
	public int getCount() {
		return mNumCells;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		int column = position % 7;
		int row = position / 7;
		// A cell is enabled only when its day number resolves, through its study day number, to a
		// DayInfo in this month.
		return (mMonth.getDayByDayOfMonth(mMonthDisplay.getDayAt(row, column)) != null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarTextView tv;

		int column = position % 7;
		int row = position / 7;

		if (convertView == null) {
			// Create a new cell.
			tv = getCalendarCell();
		} else {
			// Reuse the passed in View.
			tv = (CalendarTextView) convertView;
		}

		// Set the day's value
		int day = mMonthDisplay.getDayAt(row, column);
		boolean hasWords = mMonth.dayOfMonthHasWords(day);
		boolean isToday = mMonth.isDayOfMonthToday(day);
		// FlowManager.getCurrentDay() is compared with the study day number; a day that has none
		// yields -1.
		boolean isCurrentDay = FlowManager.getCurrentDay() == mMonth.getStudyDayNumberForDayOfMonth(day);
		boolean isInMonth = mMonthDisplay.isWithinCurrentMonth(row, column);	
		tv.setText(day + "");		
		if (isInMonth) {
			// The tag is yearMonth plus day, i.e. the YYMMDD key used by MonthInfo, and it is only
			// set for cells inside the month.
			tv.setTag(mMonth.getYearMonth() + day);
		}
		// setIsInMonth and setHasWords each recompute the text colour, and setHasWords also sets
		// the alpha. Calling it last means the final colour uses the right alpha and selection.
		tv.setIsInMonth(isInMonth);
		tv.setIsToday(isToday);
		tv.setCurrentlySelected(isCurrentDay);
		tv.setHasWords(hasWords);		
		
		// Set the progress for the day
		if (hasWords) {
			// getDayByDayOfMonth looks the day up through its study day number.
			tv.setDayProgress(mMonth.getDayByDayOfMonth(day).getDayProgress());
		}
		
		return tv;
	}

	private CalendarTextView getCalendarCell() {
		CalendarTextView tv = new CalendarTextView(mContext);
		// Initialize the TextView
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				mContext.getResources().getDimensionPixelSize(
						R.dimen.calendar_cell_height)));
		tv.setMinHeight(mContext.getResources().getDimensionPixelSize(
				R.dimen.calendar_cell_min_height));
		// The plain setTextSize overload takes scaled pixels (sp).
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	public void setMonth(MonthInfo month) {
		mMonth = month;
		super.notifyDataSetChanged();
	}
}
