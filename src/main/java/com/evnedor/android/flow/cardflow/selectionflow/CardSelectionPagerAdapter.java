/*
 * Supplies the views for the word-selection pager. For each position it asks WordSelectionManager
 * for the card type, builds a new card of that type, gives word cards their word, and calls
 * prepare(). Each card is tagged with its position plus 10000. The card already in the pager under
 * the previous position's tag is then linked to the new card as its next card.
 */
package com.evnedor.android.flow.cardflow.selectionflow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.selectionflow.cards.EasySelectionLevelCard;
import com.evnedor.android.flow.cardflow.selectionflow.cards.EasySelectionSearchCard;
import com.evnedor.android.flow.cardflow.selectionflow.cards.EasySelectionWordCard;
import com.evnedor.android.flow.views.RecyclingHorizontalPagerAdapter;

public class CardSelectionPagerAdapter extends RecyclingHorizontalPagerAdapter {

    private FlowManager mFlowManager;

    private DayManager mDayManager;

    private Context mContext;

    private ViewPager mPager;

    private WordSelectionManager mSelectionManager;

    public CardSelectionPagerAdapter(FlowManager flowManager, DayManager dayManager, ViewPager pager, WordSelectionManager selectionManager) {
        mFlowManager = flowManager;
        mDayManager = dayManager;
        mPager = pager;
        mSelectionManager = selectionManager;
        mContext = mDayManager.getActivity();
    }

    public WordSelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    /**
     * The count is fixed at 10000. Cards behind any position are loaded on demand by
     * WordSelectionManager.getCardTypeForPosition.
     */
    @Override
    public int getCount() {
        return 10000;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        EasyCard card;
        card = getCardForPosition(position);
        if (card == null) {
            return null;
        }
        // A card at position 3 gets tag 10003.
        // WordSelectionManager.wordSelected(EasySelectionWordCard) subtracts 10000 to get the
        // position back.
        card.setTag(Integer.valueOf(position + 10000));

        // Looks up the previous card by its tag. If it is not in the pager, or is not an EasyCard,
        // the exception is swallowed and no link is made.
        if (position > 0) {
            try {
                ((EasyCard) mPager.findViewWithTag(Integer.valueOf(position + 10000 - 1))).setNextCard(card);
            } catch (Exception e) {
                // no card
            }
        }

        return card;
    }

    /**
     * Reuses convertView when it already has the card class for the type; otherwise builds a new
     * card through getCard.
     */
    private EasyCard getCardFromConvertView(EasyCard.CardType cardType, EasyCard convertView) {
        switch (cardType) {
            case SELECTION_LEVEL:
                if (convertView instanceof EasySelectionLevelCard)
                    return convertView;
                break;

            case SELECTION_SEARCH:
                if (convertView instanceof EasySelectionSearchCard)
                    return convertView;
                break;

            case SELECTION_WORD:
                if (convertView instanceof EasySelectionWordCard)
                    return convertView;
                break;
        }

        EasyCard card = getCard(cardType);
        return card;
    }

    /**
     * The type and the word are set before prepare() runs.
     */
    private EasyCard getCardForPosition(int position) {
        EasyCard.CardType cardType = mSelectionManager.getCardTypeForPosition(position);
        EasyCard card = getCard(cardType);
        card.setCardType(cardType);
        setCardData(card, position);
        card.prepare();
        return card;
    }

    /**
     * Only the three selection card types produce a card; any other type returns null.
     */
    private EasyCard getCard(EasyCard.CardType cardType) {
        EasyCard card = null;

        switch (cardType) {
            case SELECTION_LEVEL:
                card = new EasySelectionLevelCard(mFlowManager, mDayManager, mSelectionManager);
                break;
            case SELECTION_SEARCH:
                card = new EasySelectionSearchCard(mFlowManager, mDayManager, mSelectionManager);
                break;
            case SELECTION_WORD:
                card = new EasySelectionWordCard(mFlowManager, mDayManager, mSelectionManager);
                break;
        }

        return card;
    }

    /**
     * Only SELECTION_WORD cards take data: the word the manager holds for the same position.
     */
    private void setCardData(EasyCard card, int position) {
        switch (card.getCardType()) {
            case SELECTION_WORD:
                EasySelectionWordCard wordCard = (EasySelectionWordCard) card;
                wordCard.setWord(mSelectionManager.getWordForPosition(position));
                break;
        }
    }

}
