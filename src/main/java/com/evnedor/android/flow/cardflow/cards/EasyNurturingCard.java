/*
 * Static card that only shows the card_nurturing layout: it uses the default layout and
 * background, does not lock navigation, and does no setup, flip-end or on-shown work.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;

import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;

public class EasyNurturingCard extends EasyCard {

    public EasyNurturingCard(FlowManager flowManager,
            DayManager dayManager) {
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

    /**
     * Nothing to wire up: no listeners or dynamic text are set on this layout.
     */
    @Override
    public void prepareLayout() {
    }

    @Override
    public int getLayout() {
        return R.layout.card_nurturing;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

	@Override
	public void cardShown(boolean fromFlip) {}
}
