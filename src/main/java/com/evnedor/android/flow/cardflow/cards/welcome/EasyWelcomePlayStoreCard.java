/*
 * Shows the welcome card that asks for a store rating. The rate button logs a click and opens the
 * app's store listing, and the no-thanks button records the refusal in settings and moves to the
 * next card. Every time the card is shown while its pager is visible, the offer is stored as seen,
 * which is the state the settings keep for the welcome cards to read.
 */
package com.evnedor.android.flow.cardflow.cards.welcome;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

/**
 * Welcome card asking for a store review. Seeing it once is recorded, so the welcome cards do not
 * offer it again; declining is recorded too.
 */
public class EasyWelcomePlayStoreCard extends EasyWelcomeCard {

    public EasyWelcomePlayStoreCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    @Override
    protected int getWelcomeLayout() {
        return R.layout.card_welcome_play_store;
    }

    @Override
    protected String getSeenEvent() {
        return "Card welcome Rate seen";
    }

    @Override
    protected void prepareLayout() {
        super.prepareLayout();
        View rate = findViewById(R.id.card_welcome_play_store_rate);
        rate.setOnTouchListener(new EasyAlphaOnTouchListener());
        rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged before either launch, so it is counted whichever listing
                // opens.
                Analytics.event("Card welcome Rate clicked", getContext());
                // As in EasyPlayStoreCard: the store app first, the web listing when it is missing.
                String appPackageName = getContext().getPackageName();
                try {
                    // The store URI is built from this app's own package name; when no installed
                    // activity handles the market scheme, startActivity throws
                    // ActivityNotFoundException and the web address with the same id is opened
                    // instead.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        View noThanks = findViewById(R.id.card_welcome_play_store_no_thanks);
        noThanks.setOnTouchListener(new EasyAlphaOnTouchListener());
        noThanks.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refusal is stored before scrolling away, so it is kept even if the card is
                // not shown again.
                SettingsManager.clickedDontOfferReview(getContext());
                scrollToNext();
            }
        });
    }

    @Override
    public void cardShown(boolean fromFlip) {
        super.cardShown(fromFlip);
        // cardShown can run while the card pager is hidden, and such a call does not count as
        // having seen the offer.
        if (isCardPagerVisible()) {
            SettingsManager.seenReviewOffer(getContext());
        }
    }
}
