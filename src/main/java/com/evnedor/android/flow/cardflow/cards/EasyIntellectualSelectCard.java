package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

/**
 * Offer shown after the word selection on study day 3 to users who have bought nothing: the words
 * are picked by the selection robot, and subscribing keeps it going after the trial. Subscribing
 * flips the card to the purchase card; continuing moves on to the words.
 */
public class EasyIntellectualSelectCard extends EasyAbstractOfferCard {

    public EasyIntellectualSelectCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
        // Set in the constructor, so it is already in place before any click reaches
        // showPurchaseLayout.
        setSourceScreen(MixPanelAnalytics.SourceScreen.LINGVOPROFILE);
    }

    @Override
    public boolean locksNavigation() {
        return false;
    }

    @Override
    protected void prepareLayout() {
        View subscribe = findViewById(R.id.card_intellectual_select_subscribe);
        subscribe.setOnTouchListener(new EasyAlphaOnTouchListener());
        subscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Card Robot Offer clicked subscribe", getContext());
                // Flips the card over to the purchase card.
                showPurchaseLayout();
            }
        });

        View next = findViewById(R.id.card_intellectual_select_continue);
        next.setOnTouchListener(new EasyAlphaOnTouchListener());
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing only moves the day's pager on to the next card. It sends no analytics
                // event.
                getDayManager().getCardFlowPager().scrollToNext(true);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.card_intellectual_select;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    @Override
    public void cardShown(boolean fromFlip) {
        // The seen event is counted only while the card pager is visible.
        if (isCardPagerVisible()) {
            Analytics.event("Card Robot Offer seen", getContext());
        }
    }
}
