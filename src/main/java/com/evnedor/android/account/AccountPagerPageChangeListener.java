/*
 * Keeps the account statistics bar and the card analytics in step with the pager. On each page
 * selection it tells the data source's card for that position that it was shown, sends any
 * exception from that call as a crash report instead of letting it crash the app, and switches the
 * bar to the type mapped from the card's type, passing the swipe direction.
 */
package com.evnedor.android.account;

import android.support.v4.view.ViewPager;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;

public class AccountPagerPageChangeListener implements ViewPager.OnPageChangeListener {

	/**
	 * Starts at 0, which matches the first page shown.
	 */
	private int mLastPosition;
	private AccountStatisticsBar mStatisticsBar;
	private AccountDataSource mAccountDataSource;

	public AccountPagerPageChangeListener(AccountStatisticsBar statisticsBar, AccountDataSource dataSource) {
		super();
		mStatisticsBar = statisticsBar;
		mAccountDataSource = dataSource;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// True when moving to a higher position: going from 1 to 2 gives true, from 2 to 1 gives
		// false.
		final boolean fromRightToLeft = position > mLastPosition;
		
		EasyCard card = mAccountDataSource.getCardForPosition(position);
		try {
			card.cardShown(false);
		} catch (Exception e) {
			// Report the failure instead of crashing
			EasyAppStateManager.sendCrashlyticsReport(e, mStatisticsBar.getContext());
		}

		mLastPosition = position;
		mStatisticsBar.switchType(AccountDataSource.getStatisticsBarForCardType(mAccountDataSource
				.getViewTypeForPosition(position)), fromRightToLeft);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
