/*
 * Shows the end-of-day card with the current study day number and offers one of two actions. On
 * day one, a button reports an event to the data source and moves the pager to the next card. On
 * later days, a button calls setTomorrow on the flow manager; this button is hidden when no
 * subscription is active. Views are logged to analytics only while the card pager is visible.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.datasource.DataSource;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.TaggedString;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class EasyDayFinishedCard extends EasyCard {

    public EasyDayFinishedCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
        setBackgroundResource(R.drawable.ending_longon);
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
        return false;
    }

    @Override
    protected void prepareLayout() {
        int dayNumber = Assistant.getStudyDayNumberForCurrentLanguage(getContext());
        RelativeLayout pickWordsButton = (RelativeLayout) findViewById(R.id.pick_words_button);
        TextView findOutWhyButton = (TextView) findViewById(R.id.find_out_why_button);
        TextView dayFinishedText = (TextView) findViewById(R.id.day_finished_text);
        ((TextView) findViewById(R.id.pick_words_text)).setText(TaggedString.getString(getResources().getString(R.string.for_tomorrow)));

        dayFinishedText.setText(String.format(getResources().getString(R.string.day_n), dayNumber) + "\n" +
                getResources().getString(R.string.day_n_finished));

        // Day numbers above 1 show the word picker; day 1 or lower shows the explanation button
        // instead.
        if (dayNumber > 1) {
            findOutWhyButton.setVisibility(View.GONE);
            pickWordsButton.setVisibility(View.VISIBLE);
        } else {
            pickWordsButton.setVisibility(View.GONE);
            findOutWhyButton.setVisibility(View.VISIBLE);
        }

        // Without an active subscription the picker is hidden even on later days, leaving neither
        // button visible there.
        if (!SubscriptionManager.isSubscriptionActive(getContext())) {
            pickWordsButton.setVisibility(View.GONE);
        }

        pickWordsButton.setOnTouchListener(new EasyAlphaOnTouchListener());
        findOutWhyButton.setOnTouchListener(new EasyAlphaOnTouchListener());

        findOutWhyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Card Day End clicked know why", getContext());
                // The data source handles the click before the pager scrolls to the next card.
                getDayManager().getDataSource().handleEvent(DataSource.DataSourceEvent.BRAINWASH_CLICKED);
                getDayManager().getCardFlowPager().scrollToNext();
            }
        });

        pickWordsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Card Day End clicked select words", getContext());
                getFlowManager().setTomorrow();
            }
        });

    }


    @Override
    protected int getLayout() {
        return R.layout.card_day_finished;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    /**
     * Day 1 logs an extra event besides the general one; the day here comes from getDayNumber, not
     * the study day number used in prepareLayout.
     */
    @Override
    public void cardShown(boolean fromFlip) {
        if (isCardPagerVisible()) {

            if (getDayNumber() == 1) Analytics.event("Card Day 1 End seen", getContext());

            Analytics.event("Card Day End seen", getContext());

        }
    }


}
