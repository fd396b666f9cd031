package com.evnedor.android.flow.brainwash;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.evnedor.android.analytics.Analytics;

/**
 * Logs one analytics event for each selected card.
 */
public class BrainwashPageChangeListener implements ViewPager.OnPageChangeListener {

	private Context mContext;

	public BrainwashPageChangeListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Nothing
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Nothing
	}

	@Override
	public void onPageSelected(int pageNumber) {
		// Analytics event for page views/selections
		switch (pageNumber) {
			case 0 :
				Analytics.event("Brainwash seen card 1", mContext);
				break;
			case 1 :
				Analytics.event("Brainwash seen card 2", mContext);
				break;
			case 2 :
				Analytics.event("Brainwash seen card 3", mContext);
				break;
			// Page 3 is reached only when the adapter reports four pages, that is, when no
			// subscription was bought.
			case 3 :
				Analytics.event("Brainwash seen card 4", mContext);
				// The purchase page only exists when no subscription was bought,
				// so flag here that the purchase option was shown
				Analytics.Purchase.eventShownPurchase(mContext);
				
				break;
		}
	}

}
