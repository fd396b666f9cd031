/*
 * Supplies one calendar page for each MonthInfo in the list given to setMonths. Each page is an
 * inflated month layout with localized, Monday-first weekday headings, a month title, and a
 * seven-column day grid. Grid adapters are cached by year-month, so a page built again reuses its
 * adapter with the new MonthInfo, and getDayGridAdapterForYearMonth exposes them. setMonths must
 * be called before the pager asks for the count.
 */
package com.evnedor.android.flow.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.inner.LocalizationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Adapter for the calendar view pager.
 */
public class CalendarPagerAdapter extends PagerAdapter {

	/**
	 * Stays null until setMonths is called, and getCount reads it directly.
	 */
	private ArrayList<MonthInfo> mMonths;
	private final FlowManager mFlowManager;
	private final Context mContext;
	/**
	 * Keyed by MonthInfo's year-month integer; entries are only added here, never removed.
	 */
	private HashMap<Integer, EasyDayGridAdapter> mDayGridAdapters;
	private LayoutInflater mInflater;

	/**
	 * Constructor
	 * @param context
	 * @param flowManager
	 */
	public CalendarPagerAdapter(Context context, FlowManager flowManager) {
		mFlowManager = flowManager;
		mContext = context;
		mDayGridAdapters = new HashMap<Integer, EasyDayGridAdapter>();
		mInflater = LayoutInflater.from(mContext);
	}

	public void setMonths(ArrayList<MonthInfo> months) {
		mMonths = months;
	}
	
	public EasyDayGridAdapter getDayGridAdapterForYearMonth(int yearMonth) {
		return mDayGridAdapters.get(yearMonth);
	}

	@Override
	public int getCount() {
		return mMonths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		MonthInfo month = mMonths.get(position);
		LinearLayout ll = createCalendarPageLayout(collection, month);
		// The page is tagged with its year-month, the same key used for its cached grid adapter.
		ll.setTag(month.getYearMonth());
		collection.addView(ll, 0);
		return ll;
	}

	/**
	 * Creates a fully displayable calendar month 
	 * @param parent
	 * @param month
	 * @return a linear layout with the right textviews
	 */
	private LinearLayout createCalendarPageLayout(ViewGroup parent, MonthInfo month) {
		LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.calendar_month_page, parent, false);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// Set up the days of the week
		LinearLayout weekdaysLayout = (LinearLayout) ll.findViewById(R.id.weekdays_line);
		Calendar cal = Calendar.getInstance();		
		int weekday;
		for (int j = 0; j < 7; j++) {
			// SUNDAY is 1 but we want MONDAY to have the lowest value so he is looped around
			weekday = (j + 2 == 8) ? 1 : j + 2;
			// The trace runs j=0→2 (MONDAY), j=5→7 (SATURDAY) and j=6→8, which wraps to 1
			// (SUNDAY); each value is set inside the current week only to get its localized short
			// name.
			cal.set(Calendar.DAY_OF_WEEK, weekday );
			((TextView)weekdaysLayout.getChildAt(j)).setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, LocalizationManager.getDeviceLocale()).toUpperCase());
		}		
		
		// Set up the calendar title from a day in the shown month
		cal.set(month.getYear() + 2000, month.getMonth() - 1, 2);
		
		((TextView)ll.findViewById(R.id.month_title)).setText(new SimpleDateFormat("LLLL y").format((new Date(cal.getTimeInMillis()))));

		// Set up the elements of the calendar, the gridview
		GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.calendar_grid_view, null);
		gridView.setNumColumns(7);
		EasyDayGridAdapter adapter;
		// MonthInfo stores two-digit years and one-based months: yearMonth 150300 gives year 15
		// and month 3, so this becomes 2015 and Calendar month 2 (March). Weeks start on Monday to
		// match the headings.
		MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(month.getYear() + 2000, month.getMonth() - 1, Calendar.MONDAY);
		
		// The first time a month is seen, a new adapter is created and cached. Later, the cached
		// one gets the fresh MonthInfo through setMonth, which notifies its grid, but it keeps the
		// MonthDisplayHelper it was built with.
		if (!mDayGridAdapters.containsKey(month.getYearMonth())) {
			mDayGridAdapters.put(month.getYearMonth(), new EasyDayGridAdapter(mContext, monthDisplayHelper, mFlowManager, month));
			adapter = mDayGridAdapters.get(month.getYearMonth());
		} else {
			adapter = mDayGridAdapters.get(month.getYearMonth());
			adapter.setMonth(month);
		}
		gridView.setAdapter(adapter);		
		
		// The listener uses this page's helper and month to turn a clicked cell into a study day.
		DayClickListener listener = new DayClickListener(monthDisplayHelper, month, mFlowManager);
		gridView.setOnItemClickListener(listener);
		gridView.setSelector(R.drawable.selector_circle);
		// Added after the inflated header views, so in the vertical layout set above the grid sits
		// below the weekdays and the title.
		ll.addView(gridView);
		
		return ll;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	   View view = (View)object;
	   container.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Treating every page as gone makes notifyDataSetChanged rebuild all pages from mMonths.
		return PagerAdapter.POSITION_NONE;
	}
}
