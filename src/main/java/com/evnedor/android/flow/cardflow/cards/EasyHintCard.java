/*
 * Static card built from R.layout.card_hint, with the default layout and background; it wires no
 * listeners, has no flip-end action and sends no event when shown.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;

import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;

/**
 * Static card telling how to move through the card flow; it has no interaction and does not lock
 * navigation.
 */
public class EasyHintCard extends EasyCard {

    public EasyHintCard(FlowManager flowManager, DayManager dayManager) {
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
    }

    @Override
    protected int getLayout() {
        return R.layout.card_hint;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    /**
     * Nothing is logged when this card is shown.
     */
    @Override
    public void cardShown(boolean fromFlip) {
    }
}
