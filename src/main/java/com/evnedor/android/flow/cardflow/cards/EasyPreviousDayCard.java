/*
 * Renders a card that offers a jump back to the latest day that still has tests. prepareLayout
 * asks the flow manager for that day, writes the day number into the button label and wires the
 * click. A click first advances the card pager past this card and then selects the chosen day.
 * cardShown logs a view event only while the pager is visible.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.inner.TaggedString;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

/**
 * This {@link com.evnedor.android.flow.cardflow.cards.EasyCard} offers to go back to the latest day with tests
 */
public class EasyPreviousDayCard extends EasyCard {


    public EasyPreviousDayCard(FlowManager flowManager, DayManager dayManager) {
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

        // A value of -1 means no such day, so the button keeps its layout text and gets no click
        // handler.
        final int dayNumberToGo = getFlowManager().getLatestDayWithTests();
        if (dayNumberToGo != -1) {
            ((TextView) findViewById(R.id.go_to_day_n_button)).setText(String.format(getResources().getString(R.string.card_previous_day_goto),
                    dayNumberToGo));
            findViewById(R.id.go_to_day_n_button).setOnTouchListener(new EasyAlphaOnTouchListener());
            // dayNumberToGo is final so that this listener can capture it. For example, with day 4
            // the label shows 4 and a click selects day 4.
            findViewById(R.id.go_to_day_n_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.event("Card Day End clicked go to old day", getContext());
                    getDayManager().getCardFlowPager().scrollToNext(true);
                    getFlowManager().selectDay(dayNumberToGo, true);
                }
            });
        }

        ((TextView) findViewById(R.id.card_previous_day_continue)).setText(TaggedString.getString(getResources().getString(R.string.card_previous_day_continue)));
    }

    @Override
    protected int getLayout() {
        return R.layout.card_previous_day;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    @Override
    public void cardShown(boolean flip) {
        // Views are counted only when the card pager is actually on screen, not merely when the
        // card is built.
        if (isCardPagerVisible()) {
            Analytics.event("Card Day End seen go to old day", getContext());
        }
    }
}
