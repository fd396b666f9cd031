package com.evnedor.android.flow.cardflow.cards.params;

import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;

/**
 * What a data source keeps for one card position: the card's type. Cards that need more data
 * (a word, a coupon, a source screen) have their own nested subclass.
 */
public class EasyCardParams {

    private CardType mType;

    /**
     * The type is stored as given; null is not checked.
     */
    public EasyCardParams(CardType type) {
        mType = type;
    }

    public CardType getType() {
        return mType;
    }

    public void setType(CardType type) {
        mType = type;
    }
}
