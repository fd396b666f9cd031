package com.evnedor.android.flow.cardflow.cards.welcome;

import com.evnedor.android.R;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;

/**
 * First of the expired cards, shown when the subscription is no longer active and today has no
 * words: it says so and offers to subscribe.
 */
public class EasyWelcomeExpiredCard extends EasyWelcomeCard {

    public EasyWelcomeExpiredCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
        // Replaces the WELCOME source screen set by the base constructor.
        setSourceScreen(MixPanelAnalytics.SourceScreen.EXPIRE);
    }

    @Override
    protected int getWelcomeLayout() {
        return R.layout.card_welcome_expired;
    }

    @Override
    protected String getSeenEvent() {
        return "Card welcome Expire seen";
    }

    @Override
    protected void prepareLayout() {
        super.prepareLayout();
        // The bottom button is hidden because the card's own content carries the subscribe button.
        findViewById(R.id.card_welcome_subscribe).setVisibility(GONE);
        setPurchaseButton(findViewById(R.id.card_welcome_expired_subscribe), "Card welcome Expire clicked subscribe");
    }
}
