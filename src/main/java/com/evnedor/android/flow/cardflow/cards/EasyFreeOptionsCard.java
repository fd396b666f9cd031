/*
 * Offers two flips, to the invite card and to the share card; the invite button is hidden where
 * Facebook is hidden. Each click gets the target card from EasyCard.getCard with this card's flow
 * and day managers, passes it the stored source screen, makes it the flip card, gives it a back
 * button that flips back, and then flips. The source screen is read at click time, so a
 * setSourceScreen call made after the layout is prepared still reaches the target card. Whether
 * the default background is drawn depends on whether a flow manager is present.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.inner.LocalizationManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

/**
 * Card listing the free ways to get study days: inviting friends and sharing the app. Each button
 * flips the card over to the invite or share card, whose back button flips it back. It is used in
 * the card flow and, built from a Context, inside the account pager.
 */
public class EasyFreeOptionsCard extends EasyCard {

    /**
     * Null until setSourceScreen is called; a null value is passed on as is.
     */
    private MixPanelAnalytics.SourceScreen mSourceScreen;

    /**
     * Card params that add a source screen to the card type.
     */
    public static class EasyFreeOptionsCardParams extends EasyCardParams {

        private MixPanelAnalytics.SourceScreen sourceScreen;

        public EasyFreeOptionsCardParams(CardType type, MixPanelAnalytics.SourceScreen sourceScreen) {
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

    /**
     * With this constructor the card has no flow manager, which defaultBackgroundEnabled uses to
     * tell the account pager apart from the card flow.
     */
    public EasyFreeOptionsCard(Context context) {
        super(context);
    }

    public EasyFreeOptionsCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    /**
     * Passed on to the invite and share cards this card flips to.
     */
    public void setSourceScreen(MixPanelAnalytics.SourceScreen sourceScreen) {
        mSourceScreen = sourceScreen;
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
        // In the card flow this is always true; without a flow manager it is true only on a tablet
        // with the account screen current, so a phone account pager gives false.
        return getFlowManager() != null || (EasyAppStateManager.getCurrentFragment() == EasyAppStateManager.EasyFragmentName.ACCOUNT && EasyAppStateManager.isTablet());
    }

    @Override
    protected void prepareLayout() {
        View invite = findViewById(R.id.card_free_options_invite);
        // Inviting goes through Facebook only, so the button goes where Facebook is hidden.
        if (LocalizationManager.shouldHideFacebook()) {
            invite.setVisibility(GONE);
        } else {
            invite.setVisibility(VISIBLE);
            invite.setOnTouchListener(new EasyAlphaOnTouchListener());
            invite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.event("Card Free Ways clicked invite", getContext());
                    // The cast needs getCard to return an EasyInviteCard for CardType.INVITE.
                    EasyInviteCard inviteCard = (EasyInviteCard) EasyCard.getCard(CardType.INVITE, getContext(), getFlowManager(), getDayManager());
                    inviteCard.setSourceScreen(mSourceScreen);
                    // The flip card and its back button are set before flip(), so the card is
                    // ready when it is turned to.
                    setFlipCard(inviteCard);
                    inviteCard.showBackButton(getBackListener());
                    flip();
                }
            });
        }

        View share = findViewById(R.id.card_free_options_share);
        share.setOnTouchListener(new EasyAlphaOnTouchListener());
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Card Free Ways clicked share", getContext());
                // As with the invite card, the cast needs getCard to return an EasyShareCard for
                // CardType.SHARE.
                EasyShareCard shareCard = (EasyShareCard) EasyCard.getCard(CardType.SHARE, getContext(), getFlowManager(), getDayManager());
                shareCard.setSourceScreen(mSourceScreen);
                setFlipCard(shareCard);
                shareCard.showBackButton(getBackListener());
                flip();
            }
        });
    }

    /**
     * A second flip from the invite or share card turns back to this card.
     */
    private OnClickListener getBackListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                flip();
            }
        };
    }

    @Override
    protected int getLayout() {
        return R.layout.card_free_options;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        // No action is run when a flip ends.
        return null;
    }

    @Override
    public void cardShown(boolean fromFlip) {
        // The seen event is sent only while the card pager is visible.
        if (isCardPagerVisible()) {
            Analytics.event("Card Free Ways seen", getContext());
        }
    }
}
