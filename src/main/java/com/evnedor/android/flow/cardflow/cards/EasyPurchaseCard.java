/*
 * Shows a purchase offer card whose content lives in a PurchaseView. A caller may set the
 * analytics source screen before layout, and prepareLayout passes it on to that view. When the
 * card is shown in a visible pager, it records once in settings that the purchase offer was seen,
 * and it logs a shown-purchase event each time. The card can be built with flow and day managers,
 * or with only a Context for use outside the card flow.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.flow.views.PurchaseView;
import com.evnedor.android.preferences.SettingsManager;

public class EasyPurchaseCard extends EasyCard {

    /**
     * Stays null until setSourceScreen is called. prepareLayout forwards whatever value it holds
     * at that moment.
     */
    private MixPanelAnalytics.SourceScreen mSourceScreen;
    /**
     * Card parameters that carry the card type together with the analytics screen the purchase was
     * opened from.
     */
    public static class EasyPurchaseCardParams extends EasyCardParams {
        private MixPanelAnalytics.SourceScreen sourceScreen;

        public EasyPurchaseCardParams(CardType type, MixPanelAnalytics.SourceScreen sourceScreen) {
            super(type);
            this.sourceScreen = sourceScreen;
        }

        public MixPanelAnalytics.SourceScreen getSourceScreen() {
            return sourceScreen;
        }

        public void setSourceScreen(MixPanelAnalytics.SourceScreen sourceScreen) {
            this.sourceScreen = sourceScreen;
        }
    }

    public EasyPurchaseCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    public EasyPurchaseCard(Context context) {
        super(context);
    }

    public void setSourceScreen(MixPanelAnalytics.SourceScreen sourceScreen){
        this.mSourceScreen = sourceScreen;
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
        // The default background is used inside the card flow, or in the account fragment on a
        // tablet.
        return getFlowManager() != null || (EasyAppStateManager.getCurrentFragment() == EasyAppStateManager.EasyFragmentName.ACCOUNT && EasyAppStateManager.isTablet());
    }

    @Override
    public void prepareLayout() {
        ((PurchaseView) findViewById(R.id.purchaseView)).setSourceScreen(mSourceScreen);
    }

    @Override
    public int getLayout() {
        return R.layout.card_purchase_b;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    @Override
    public void cardShown(boolean flip) {
        if (isCardPagerVisible()) {
            // The flag is written only on the first sighting. Later showings just log the event.
            if (!SettingsManager.hasSeenPurchaseOffer(getContext())) {
                SettingsManager.setHasSeenPurchaseOffer(true, getContext());
            }
            Analytics.Purchase.eventShownPurchase(getContext());
        }
    }
}
