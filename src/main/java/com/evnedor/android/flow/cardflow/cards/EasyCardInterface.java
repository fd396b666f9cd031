/*
 * Read-only view of a card's context, inflater, managers, day, type and next card, implemented by
 * EasyCard through its public getters.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.content.Context;
import android.view.LayoutInflater;

import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;

public interface EasyCardInterface {

    int getDayNumber();
    DayManager getDayManager();
    FlowManager getFlowManager();
    EasyCard getNextCard();
    EasyCard.CardType getCardType();
    LayoutInflater getInflater();
    Context getContext();

}
