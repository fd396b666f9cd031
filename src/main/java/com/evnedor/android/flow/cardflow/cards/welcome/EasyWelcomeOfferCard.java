package com.evnedor.android.flow.cardflow.cards.welcome;

import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.subscription.SubscriptionManager;

/**
 * Welcome card of study day 2 for users who have bought nothing: it tells how long the trial
 * lasts and offers to subscribe.
 */
public class EasyWelcomeOfferCard extends EasyWelcomeCard {

    public EasyWelcomeOfferCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    @Override
    protected int getWelcomeLayout() {
        return R.layout.card_welcome_offer;
    }

    @Override
    protected String getSeenEvent() {
        return "Card welcome Fry seen";
    }

    @Override
    protected void prepareLayout() {
        // The base card's setup runs first, so the changes below to this card's own views come
        // after it.
        super.prepareLayout();
        // The offer's own button subscribes, so the bottom one would repeat it.
        findViewById(R.id.card_welcome_subscribe).setVisibility(GONE);
        ((TextView) findViewById(R.id.card_welcome_offer_text)).setText(getResources().getString(
                R.string.card_welcome_offer_text, SubscriptionManager.getTrialDaysCount()));
        // The offer button starts the purchase. Its click is logged under this name, next to the
        // seen event above.
        setPurchaseButton(findViewById(R.id.card_welcome_offer_subscribe), "Card welcome Fry clicked subscribe");
    }
}
