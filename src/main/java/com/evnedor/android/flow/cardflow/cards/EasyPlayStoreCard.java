/*
 * Card that asks the user to rate the app: the review button opens the app's store listing found
 * by package name, and the other button saves that the offer should stop and moves the card pager
 * on. It uses the default layout and background and logs a seen event when shown in a visible
 * pager.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class EasyPlayStoreCard extends EasyCard {
	
	public EasyPlayStoreCard(FlowManager flowManager, DayManager dayManager) {
		super(flowManager, dayManager);
	}

	@Override
	public boolean locksNavigation() {
		return false;
	}

	@Override
	public boolean shouldSetDefaultLayout() {
		return true;
	}

	@Override
	public boolean defaultBackgroundEnabled() {
		return true;
	}

	@Override
	protected void prepareLayout() {
		findViewById(R.id.play_store_review_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Analytics.event("Card postach Rate clicked", getContext());
                final String appPackageName = getContext().getPackageName();
				// The market: URI needs an installed store app; when none handles it,
				// ActivityNotFoundException falls back to the same listing as a web page.
				try {
				    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});
        findViewById(R.id.play_store_review_button).setOnTouchListener(new EasyAlphaOnTouchListener());

		findViewById(R.id.dont_offer_anymore).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preference is saved first; the pager scroll is skipped when no DayManager is
				// attached.
				SettingsManager.clickedDontOfferReview(getContext());
				if(getDayManager() != null) {
					DayManager dayManager = getDayManager();
					dayManager.getCardFlowPager().scrollToNext(true);
				}
			}
		});
	}

	@Override
	protected int getLayout() {
		return R.layout.card_play;
	}

	@Override
	protected AnimatorListenerAdapter getCardFlipEndListener() {
		return null;
	}

	@Override
	public void cardShown(boolean fromFlip) {
        // The seen event is logged only when the card pager is visible.
        if (isCardPagerVisible()) {
		    Analytics.event("Card postach Rate seen", getContext());
        }
	}
}
