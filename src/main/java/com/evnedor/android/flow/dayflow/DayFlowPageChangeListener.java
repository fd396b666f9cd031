/*
 * Forwards day-pager events to the FlowManager. Every scroll offset is relayed, and each selected
 * page becomes the current calendar day. A settle callback fires once the pager is idle. The last
 * scroll state is kept so onPageSelected can run that callback itself when a selection arrives
 * while the pager is already idle.
 */
package com.evnedor.android.flow.dayflow;

import android.support.v4.view.ViewPager;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.flow.FlowManager;

public class DayFlowPageChangeListener implements ViewPager.OnPageChangeListener {
    private final FlowManager mFlowManager;
    private int mScrollState;

    public DayFlowPageChangeListener(FlowManager _flowManager) {
        super();
        mFlowManager = _flowManager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mFlowManager.dayPagerScrolled(positionOffset, position);
    }

    @Override
    public void onPageSelected(int position) {
        if (position == mFlowManager.getDaysCount() -1)
            Analytics.event("Tomorrow seen", mFlowManager.getActivity());
        // Pager positions are zero-based and the calendar day is one higher, so page 0 becomes day
        // 1.
        mFlowManager.setCurrentDayInCalendar(position+1);
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE)
            mFlowManager.dayPagerScrolled();
        try {
            // A null anywhere in this chain is caught and reported along with the flow state, so
            // the page change does not crash.
            mFlowManager.getDayManagerForDay(FlowManager.getCurrentDay()).getCurrentCard().cardShown(false);
        } catch (NullPointerException e) {
            EasyAppStateManager.addCrashlyticsFlowInfo(mFlowManager);
            EasyAppStateManager.sendCrashlyticsReport(e, mFlowManager.getActivity());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mFlowManager.getDayPager().setState(state);
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE)
            mFlowManager.dayPagerScrolled();
    }
}
