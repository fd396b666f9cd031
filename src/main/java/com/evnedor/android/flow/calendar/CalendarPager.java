package com.evnedor.android.flow.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pager of calendar months (CalendarPagerAdapter). Month pages are tagged with their year-month
 * (YYMM00) and day cells with their date (YYMMDD).
 */
public class CalendarPager extends ViewPager {

    public CalendarPager(Context context) {
        super(context);
    }

    public CalendarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cell of the day dated dayDate (YYMMDD), or null when its month page is not built.
     */
    public CalendarTextView getCalendarCellForDayDate(int dayDate) {
        // Integer division drops the day: 240315 / 100 * 100 gives 240300, the tag of its month
        // page.
        View month = findViewWithTag(dayDate / 100 * 100);
        if (month == null) {
            return null;
        }
        View cell = month.findViewWithTag(dayDate);
        // Null as well when the month page has no cell tagged with that date.
        return cell instanceof CalendarTextView ? (CalendarTextView) cell : null;
    }
}
