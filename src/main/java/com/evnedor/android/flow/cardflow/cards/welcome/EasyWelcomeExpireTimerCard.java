/*
 * Reads the expiry time once in prepareLayout and redraws the remaining time from it once a
 * second. The redraw runs from a Runnable that reposts itself on the view's message queue. The
 * tick starts on attach and stops on detach. Before prepareLayout has run there is no text view,
 * and the tick does nothing.
 */
package com.evnedor.android.flow.cardflow.cards.welcome;

import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyExpireTimerCard;

/**
 * Welcome card shown when the subscription or trial is about to end: it counts down to the end,
 * as EasyExpireTimerCard does, and offers to subscribe.
 */
public class EasyWelcomeExpireTimerCard extends EasyWelcomeCard {

    private TextView mTimeLeft;
    private long mExpiresAt;

    /**
     * Each run reposts itself 1000 ms later, so a single chain ticks once a second until its
     * callbacks are removed.
     */
    private final Runnable mTimerTick = new Runnable() {
        @Override
        public void run() {
            updateTimeLeft();
            postDelayed(this, 1000);
        }
    };

    public EasyWelcomeExpireTimerCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    @Override
    protected int getWelcomeLayout() {
        return R.layout.card_welcome_expire_timer;
    }

    @Override
    protected String getSeenEvent() {
        return "Card welcome Timer seen";
    }

    @Override
    protected void prepareLayout() {
        super.prepareLayout();
        // The card's own button subscribes, so the bottom one would repeat it.
        findViewById(R.id.card_welcome_subscribe).setVisibility(GONE);
        mTimeLeft = (TextView) findViewById(R.id.card_welcome_expire_timer_time);
        // Read only here; the tick does not read the expiry again, so a changed end time shows
        // only after prepareLayout runs again.
        mExpiresAt = EasyExpireTimerCard.getExpiryTimeMillis(getContext());
        updateTimeLeft();
        setPurchaseButton(findViewById(R.id.card_welcome_expire_timer_subscribe), "Card welcome Timer clicked");
    }

    private void updateTimeLeft() {
        // The tick can start before prepareLayout has set the view.
        if (mTimeLeft != null) {
            mTimeLeft.setText(EasyExpireTimerCard.formatTimeLeft(mExpiresAt));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first means a second attach does not start a second chain that would tick twice
        // a second.
        removeCallbacks(mTimerTick);
        post(mTimerTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain, so nothing ticks while the card is off the window.
        removeCallbacks(mTimerTick);
    }
}
