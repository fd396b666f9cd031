/*
 * Reacts to a card pager's page selection by sliding the card before the new page upward, telling
 * the selected card it is shown, and locking navigation from that page when the card asks for it.
 * Only the constructor that was used sets its owner, a DayManager or a BrainBoostFragment, and the
 * other field stays null. The DayManager path also disables the toolbar buttons.
 */
package com.evnedor.android.flow.cardflow;

import android.support.v4.view.ViewPager;

import com.evnedor.android.brainboost.BrainBoostFragment;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.inner.Assistant;

public class CardFlowPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Offset in dp, turned into pixels for the owner's activity on each call, and negated so the
     * previous card moves up rather than down.
     */
    public static final int CARD_STUB_TRANSLATION_Y_DP = 150;
    private DayManager mDayManager;
    private BrainBoostFragment mBrainBoostFragment;

    public CardFlowPageChangeListener(DayManager dayManager) {
        mDayManager = dayManager;
    }

    public CardFlowPageChangeListener(BrainBoostFragment brainBoostFragment) {
        mBrainBoostFragment = brainBoostFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The branch is chosen by which constructor ran, because the BrainBoostFragment
        // constructor leaves mDayManager null.
        if (mDayManager != null) {
            // For position 0 this looks up position -1; the null check below skips the animation
            // when no card comes back.
            EasyCard previousCard = mDayManager.getCardAtPosition(position - 1);
            if (previousCard != null) {
                previousCard.animate().translationY(-Assistant.getPixelsFromDp(CARD_STUB_TRANSLATION_Y_DP, mDayManager.getActivity()));
            }
            EasyCard card = mDayManager.getCardAtPosition(position);
            if (card != null){
                card.cardShown(false);
                if (card.locksNavigation()){
                    // The flow is locked from this card's position, and the toolbar's buttons are
                    // then disabled.
                    mDayManager.lockCardFlowFromPosition(position);
                    mDayManager.getFlowManager().getToolbar().setButtonsDisabled(true, true);
                }
            }
        } else {
            EasyCard previousCard = mBrainBoostFragment.getCardAtPosition(position - 1);
            if (previousCard != null) {
                previousCard.animate().translationY(-Assistant.getPixelsFromDp(CARD_STUB_TRANSLATION_Y_DP, mBrainBoostFragment.getActivity()));
            }
            EasyCard card = mBrainBoostFragment.getCardAtPosition(position);
            if (card != null){
                card.cardShown(false);
                if (card.locksNavigation()){
                    mBrainBoostFragment.lockCardFlowFromPosition(position);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
