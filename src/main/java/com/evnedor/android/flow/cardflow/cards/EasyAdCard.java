/*
 * An ad card in the card flow that uses the default layout and background and sets up nothing
 * beyond the card_ad layout. It logs a purchase-shown analytics event when the card is shown.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;

public class EasyAdCard extends EasyCard {
	public EasyAdCard(FlowManager f, DayManager dayManager) {
		super(f, dayManager);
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
	public void prepareLayout() {
	}

	@Override
	public int getLayout() {
		return R.layout.card_ad;
	}

	@Override
	protected AnimatorListenerAdapter getCardFlipEndListener() {
		// There is no flip-end listener because this card has no flip side.
		return null;
	}

	@Override
	public void cardShown(boolean checked) {
		// The event is logged only while the card pager is visible, so a card shown behind a
		// hidden pager is not counted.
		if(isCardPagerVisible()) {
			Analytics.Purchase.eventShownPurchase(getContext());
		}
	}

	@Override
	public boolean defaultBackgroundEnabled() {
		return true;
	}

	public static class EasyAdCardParams extends EasyCardParams {
		public EasyAdCardParams(EasyCard.CardType type) {
			super(type);
		}
	}

}
