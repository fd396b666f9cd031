package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Card shown after a finished lap when the subscription or trial is about to end. It counts down
 * to the end of the subscription and offers to subscribe by flipping to the purchase card.
 */
public class EasyExpireTimerCard extends EasyAbstractOfferCard {

    private TextView mTimeLeft;
    private long mExpiresAt;

    private final Runnable mTimerTick = new Runnable() {
        @Override
        public void run() {
            updateTimeLeft();
            // Reposts itself every second while attached; onDetachedFromWindow removes it.
            postDelayed(this, 1000);
        }
    };

    public EasyExpireTimerCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
        setSourceScreen(MixPanelAnalytics.SourceScreen.POSTACH);
    }

    /**
     * The moment the subscription stops being active: the end of its last day, which is today
     * plus the remaining days SubscriptionManager counts (1 when it ends tonight, 0 when it has
     * already ended).
     */
    public static long getExpiryTimeMillis(Context context) {
        Calendar expiry = Calendar.getInstance();
        // Midnight at the start of today; adding the remaining days gives the end of the last day,
        // so 1 means tonight's midnight and 0 means a moment already past.
        expiry.set(Calendar.HOUR_OF_DAY, 0);
        expiry.set(Calendar.MINUTE, 0);
        expiry.set(Calendar.SECOND, 0);
        expiry.set(Calendar.MILLISECOND, 0);
        expiry.add(Calendar.DAY_OF_MONTH, SubscriptionManager.getRemainingDays(context));
        return expiry.getTimeInMillis();
    }

    /**
     * Hours, minutes and seconds left until the given moment, e.g. "5:07:09"; never negative.
     */
    public static String formatTimeLeft(long expiresAt) {
        // Clamped at 0 for a moment already past. 18429 s gives 5 h, 18429 / 60 % 60 = 7 min and 9
        // s, "5:07:09"; hours are not wrapped, so two days show "48:00:00".
        long seconds = Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    @Override
    public boolean locksNavigation() {
        // Navigation away from this card stays allowed.
        return false;
    }

    @Override
    protected void prepareLayout() {
        mTimeLeft = (TextView) findViewById(R.id.card_expire_timer_time);
        // Computed once here; the countdown keeps this target while the card stays shown.
        mExpiresAt = getExpiryTimeMillis(getContext());
        updateTimeLeft();

        View subscribe = findViewById(R.id.card_expire_timer_subscribe);
        subscribe.setOnTouchListener(new EasyAlphaOnTouchListener());
        subscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Card postach Timer clicked", getContext());
                showPurchaseLayout();
            }
        });
    }

    private void updateTimeLeft() {
        // Ticks that come before prepareLayout do nothing.
        if (mTimeLeft != null) {
            mTimeLeft.setText(formatTimeLeft(mExpiresAt));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed first, so attaching again does not start a second chain of ticks.
        removeCallbacks(mTimerTick);
        post(mTimerTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mTimerTick);
    }

    @Override
    protected int getLayout() {
        return R.layout.card_expire_timer;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        // Nothing extra runs when the flip ends.
        return null;
    }

    @Override
    public void cardShown(boolean fromFlip) {
        // Counted only while the card pager is visible.
        if (isCardPagerVisible()) {
            Analytics.event("Card postach Timer seen", getContext());
        }
    }
}
