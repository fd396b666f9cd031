package com.evnedor.android.flow.cardflow.cards.welcome;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyAbstractOfferCard;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

/**
 * Base of the welcome cards that open today's flow. Each card inflates its own content above a
 * bottom subscribe button, which is shown to users who have bought nothing and flips the card to
 * the purchase card.
 */
public abstract class EasyWelcomeCard extends EasyAbstractOfferCard {

    public EasyWelcomeCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
        // Subclasses that call setSourceScreen after super, such as the expired card, replace this
        // value.
        setSourceScreen(MixPanelAnalytics.SourceScreen.WELCOME);
        // This runs inside the base constructor, so a subclass's getWelcomeLayout is called before
        // that subclass's own fields are set, and it must not depend on them. The card_welcome
        // layout has to contain card_welcome_content.
        getInflater().inflate(getWelcomeLayout(), (ViewGroup) findViewById(R.id.card_welcome_content), true);
    }

    /**
     * The card's own content, placed above the bottom subscribe button.
     */
    protected abstract int getWelcomeLayout();

    /**
     * The analytics event sent, after the general one, when this card is seen.
     */
    protected abstract String getSeenEvent();

    @Override
    protected int getLayout() {
        return R.layout.card_welcome;
    }

    @Override
    public boolean locksNavigation() {
        return false;
    }

    @Override
    protected void prepareLayout() {
        View subscribe = findViewById(R.id.card_welcome_subscribe);
        // Subscribers never see the bottom button. Subclasses with their own purchase button hide
        // it again after calling super.
        if (SubscriptionHelper.hasPurchasedSubscription(getContext())) {
            subscribe.setVisibility(GONE);
        } else {
            subscribe.setVisibility(VISIBLE);
            setPurchaseButton(subscribe, "Card welcome bottom clicked subscribe");
        }
    }

    /**
     * Makes the view flip the card to the purchase card, sending the given event first.
     */
    protected void setPurchaseButton(View button, final String clickEvent) {
        // Subclasses use this to wire their own subscribe buttons, each with its own click event.
        button.setOnTouchListener(new EasyAlphaOnTouchListener());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event(clickEvent, getContext());
                showPurchaseLayout();
            }
        });
    }

    protected void scrollToNext() {
        getDayManager().getCardFlowPager().scrollToNext(true);
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    @Override
    public void cardShown(boolean fromFlip) {
        // The general event is sent before the card's own event, and both are sent only while the
        // pager is visible.
        if (isCardPagerVisible()) {
            Analytics.event("Card welcome seen", getContext());
            Analytics.event(getSeenEvent(), getContext());
        }
    }
}
