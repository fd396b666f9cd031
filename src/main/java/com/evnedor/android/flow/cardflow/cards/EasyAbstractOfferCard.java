/*
 * A base for cards that offer a purchase. When the user takes the offer, the card flips over to a
 * purchase card, and the source screen chosen by the subclass is passed on to it.
 */
package com.evnedor.android.flow.cardflow.cards;

import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;

public abstract class EasyAbstractOfferCard extends EasyCard {

	private MixPanelAnalytics.SourceScreen sourceScreen;

	protected void setSourceScreen(MixPanelAnalytics.SourceScreen sourceScreen) {
		this.sourceScreen = sourceScreen;
	}

	public EasyAbstractOfferCard(FlowManager manager, DayManager dayManager) {
		super(manager, dayManager);
	}

	@Override
	public boolean shouldSetDefaultLayout() {
		return true;
	}

	/**
	 * The cast relies on the factory returning an EasyPurchaseCard for CardType.PURCHASE. If no
	 * subclass has called setSourceScreen, null is passed on.
	 */
	protected void showPurchaseLayout() {
		EasyPurchaseCard purchaseCard = (EasyPurchaseCard) EasyCard.getCard(CardType.PURCHASE, getContext(), getFlowManager(), getDayManager());
		purchaseCard.setSourceScreen(this.sourceScreen);
		setFlipCard(purchaseCard);
		flip();
	}

	@Override
	public boolean defaultBackgroundEnabled() {
		return true;
	}
}
