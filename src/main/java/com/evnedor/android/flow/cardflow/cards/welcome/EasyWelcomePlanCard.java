/*
 * Fills the study-day welcome card with the day number, the daily word amount from settings and a
 * subscription line, then wires its start button to move on. getWelcomeLayout and getSeenEvent
 * hand the base card this card's layout and the event name for a seen card, and prepareLayout adds
 * to the base card's own preparation.
 */
package com.evnedor.android.flow.cardflow.cards.welcome;

import android.view.View;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

/**
 * Welcome card with today's plan: the study day, the words a day, and how long the subscription
 * lasts.
 */
public class EasyWelcomePlanCard extends EasyWelcomeCard {

    public EasyWelcomePlanCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    @Override
    protected int getWelcomeLayout() {
        return R.layout.card_welcome_plan;
    }

    @Override
    protected String getSeenEvent() {
        return "Card welcome Plan seen";
    }

    @Override
    protected void prepareLayout() {
        super.prepareLayout();
        ((TextView) findViewById(R.id.card_welcome_plan_day)).setText(getResources().getString(
                R.string.card_welcome_plan_day, getDayNumber()));
        ((TextView) findViewById(R.id.card_welcome_plan_words)).setText(getResources().getString(
                R.string.card_welcome_plan_words, SettingsManager.getWordsPerDayAmount(getContext())));

        // Only the daily (trial or bought days) type has an end to count down to; unlimited and
        // recurrent subscriptions go on.
        String subscription;
        if (SubscriptionManager.getSubscriptionType(getContext()).equals(SubscriptionManager.SUBSCRIPTION_TYPE_DAILY)) {
            int days = SubscriptionManager.getRemainingDays(getContext());
            // days is passed twice: once to pick the plural form and once as the number in the
            // text, so 1 gives the singular wording and 5 the plural one.
            subscription = getResources().getQuantityString(R.plurals.card_welcome_plan_days_left, days, days);
        } else {
            // Any type other than daily falls here, so a new type would also read as subscribed.
            subscription = getResources().getString(R.string.card_welcome_plan_subscribed);
        }
        ((TextView) findViewById(R.id.card_welcome_plan_subscription)).setText(subscription);

        // The start button only advances the pager; it changes no settings or subscription state.
        View start = findViewById(R.id.card_welcome_plan_start);
        start.setOnTouchListener(new EasyAlphaOnTouchListener());
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToNext();
            }
        });
    }
}
