/*
 * Forwards pager movement to the toolbar: every scroll offset is passed on, while the selected
 * page is committed only when the pager is idle, either on selection or once scrolling settles.
 */
package com.evnedor.android.leaderboard;

import android.support.v4.view.ViewPager;

public class LeaderboardPageChangeListener implements ViewPager.OnPageChangeListener {
    private int mScrollState;
    private final LeaderboardToolbar mToolbar;
    private final ViewPager mPager;

    public LeaderboardPageChangeListener(LeaderboardToolbar toolbar, ViewPager pager) {
        mToolbar = toolbar;
        mPager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mToolbar.leaderboardPagerScrolled(positionOffset, position);
    }

    @Override
    public void onPageSelected(int position) {
        // Selections made during a drag or settle are not applied here; onPageScrollStateChanged
        // applies the current item when the state returns to idle.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mToolbar.setCurrentLeaderboardPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mToolbar.setCurrentLeaderboardPage(mPager.getCurrentItem());
        }
    }
}
