/*
 * Turns each pager position into a card view. It asks BrainBoostDataSource for the card type,
 * reuses the recycled view when its class fits that type or else builds a new card, fills in the
 * word or data source, and tags the view with its position. Each view is also linked as the next
 * card of the view one position back. notifyDataSetChanged additionally moves the page before the
 * current one off screen.
 */
package com.evnedor.android.brainboost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evnedor.android.brainboost.cards.EasyBrainBoostCompletedCard;
import com.evnedor.android.brainboost.cards.EasyBrainBoostIntroCard;
import com.evnedor.android.brainboost.cards.EasyBrainBoostWordTestCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard.EasyWordTestCardParams;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.flow.views.RecyclingPagerAdapter;

public class BrainBoostPagerAdapter extends RecyclingPagerAdapter {

    private Context mContext;
    private BrainBoostDataSource mDataSource;
    private BrainBoostFragment mFragment;

    public BrainBoostPagerAdapter(Context context, BrainBoostFragment cardFlowFragment) {
        this.mContext = context;
        // Reads the data source from the fragment during construction, so the fragment must create
        // the data source first.
        mDataSource = cardFlowFragment.getDataSource();
        mFragment = cardFlowFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        EasyCard easyCard = getCardForPosition(position, convertView);
        if (easyCard == null) {
            return null;
        }

        // BrainBoostDataSource.getCardForPosition and the fragment find this view later through
        // this position tag.
        easyCard.setTag(position);
        easyCard.setVisibility(View.VISIBLE);

        // Only the first page, when it is the current one, is told here that it is shown.
        if (position == 0 && mFragment.getCardFlowPager().getCurrentItem() == position) {
            easyCard.cardShown(false);
        }

        // Links the previous page's card to this one so that unlockCardFlowFromCard can reach it.
        // If the previous view is missing the call fails, and the exception is ignored.
        if (position > 0) {
            try {
                mDataSource.getCardForPosition(position-1).setNextCard(easyCard);
            } catch(Exception e) {

            }
        }

        return easyCard;
    }

    private EasyCard getCardForPosition(int position, View convertView) {
        CardType viewTypeForPosition = mDataSource.getViewTypeForPosition(position);
        EasyCard easyCard;

        // A NONE type returns the recycled view untouched, which may be null; getView then returns
        // null.
        if (viewTypeForPosition == CardType.NONE) {
            easyCard = (EasyCard) convertView;
            return easyCard;
        }

        if (convertView == null) {
            easyCard = getCard(viewTypeForPosition);
        } else {
            easyCard = getCardFromConvertView(viewTypeForPosition, convertView);
            // Clears any vertical offset left by notifyDataSetChanged, which moves the previous
            // page by -1000.
            easyCard.setTranslationY(0.0f);
        }

        easyCard.setCardType(viewTypeForPosition);
        setCardData(easyCard, position);
        easyCard.prepare();

        return easyCard;
    }

    private EasyCard getCard(CardType cardType) {
        EasyCard newCard;
        // WORD and TEST share one card class and are told apart by setCardType.
        if (cardType == CardType.WORD || cardType == CardType.TEST) {
            newCard = new EasyBrainBoostWordTestCard(mContext);
        } else if (cardType == CardType.COMPLETED) {
            newCard = new EasyBrainBoostCompletedCard(mContext);
        } else {
            newCard = EasyCard.getCard(cardType, mContext);
        }

        return newCard;
    }

    /**
     * BrainBoostDataSource creates WORD and TEST params as EasyWordTestCardParams, so the cast
     * holds for those types.
     */
    private void setCardData(EasyCard easyCard, int position) {
        EasyCardParams params = mDataSource.getCardParamsForPosition(position);

        switch (easyCard.getCardType()) {
            case WORD:
            case TEST:
                ((EasyBrainBoostWordTestCard) easyCard).setWord(((EasyWordTestCardParams) params).getWord());
                ((EasyBrainBoostWordTestCard) easyCard).setFragment(mFragment);
                break;
            case BRAINBOOST_INTRO:
                ((EasyBrainBoostIntroCard) easyCard).setDataSource(mFragment.getDataSource());
                break;
            case COMPLETED:
                ((EasyBrainBoostCompletedCard) easyCard).setDataSource(mFragment.getDataSource());
                break;
        }

    }

    /**
     * Keeps the recycled card only when its class matches the type; otherwise it builds a new card
     * and drops the recycled one.
     */
    private EasyCard getCardFromConvertView(CardType viewTypeForPosition, EasyCard easyCard) {
        switch (viewTypeForPosition) {
            case WORD:
            case TEST:
                if (easyCard instanceof EasyBrainBoostWordTestCard) {
                    return easyCard;
                }
                break;
            case BRAINBOOST_INTRO:
                if (easyCard instanceof EasyBrainBoostIntroCard) {
                    return easyCard;
                }
                break;
            case COMPLETED:
                if (easyCard instanceof EasyBrainBoostCompletedCard) {
                    return easyCard;
                }
                break;
        }

        easyCard = getCard(viewTypeForPosition);

        return easyCard;
    }

    private EasyCard getCardFromConvertView(CardType viewTypeForPosition, View viewWithTag) {
        return getCardFromConvertView(viewTypeForPosition, (EasyCard) viewWithTag);
    }

    @Override
    public int getCount() {
        return mDataSource.getCardsCount();
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Pages are tagged by position, so this finds the page before the current one and shifts
        // it 1000 pixels up.
        View prevCard = mFragment.getCardFlowPager().findViewWithTag(mFragment.getCardFlowPager().getCurrentItem() - 1);
        if (prevCard != null) {
            prevCard.setTranslationY(-1000.0f);
        }
    }
}
