/*
 * Supplies card views to the day's card pager from the DayManager's DataSource. For each position,
 * getView gets a card type and params from the data source, reuses a recycled view when its class
 * fits that type or else builds a new card, loads the card-specific data, and calls prepare. It
 * tags each card with its position and links the previous card to it with setNextCard. After a
 * data refresh it moves the card before the pager's current item far upward.
 */
package com.evnedor.android.flow.cardflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.cards.EasyAdCard;
import com.evnedor.android.flow.cardflow.cards.EasyBrainWashCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCompletedCard;
import com.evnedor.android.flow.cardflow.cards.EasyCouponCard;
import com.evnedor.android.flow.cardflow.cards.EasyDayFinishedCard;
import com.evnedor.android.flow.cardflow.cards.EasyExpireTimerCard;
import com.evnedor.android.flow.cardflow.cards.EasyExpiredAddWordsCard;
import com.evnedor.android.flow.cardflow.cards.EasyFreeOptionsCard;
import com.evnedor.android.flow.cardflow.cards.EasyHintCard;
import com.evnedor.android.flow.cardflow.cards.EasyIntellectualSelectCard;
import com.evnedor.android.flow.cardflow.cards.EasyInviteCard;
import com.evnedor.android.flow.cardflow.cards.EasyLinguisticProfileCard;
import com.evnedor.android.flow.cardflow.cards.EasyNextDayCard;
import com.evnedor.android.flow.cardflow.cards.EasyNurturingCard;
import com.evnedor.android.flow.cardflow.cards.EasyPlayStoreCard;
import com.evnedor.android.flow.cardflow.cards.EasyPreviousDayCard;
import com.evnedor.android.flow.cardflow.cards.EasyPurchaseCard;
import com.evnedor.android.flow.cardflow.cards.EasyRegisterCard;
import com.evnedor.android.flow.cardflow.cards.EasySurveyCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordSelectCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeCityCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeDiscountCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeExpireTimerCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeExpiredCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeOfferCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomePlanCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomePlayStoreCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeRegisterCard;
import com.evnedor.android.flow.cardflow.datasource.DataSource;
import com.evnedor.android.flow.views.RecyclingPagerAdapter;

public class CardFlowPagerAdapter extends RecyclingPagerAdapter {

    private Context mContext;
    private FlowManager mFlowManager;
    private DayManager mDayManager;
    /**
     * Taken from the DayManager once in the constructor; getCount, card types and card params all
     * come from this source.
     */
    private DataSource mDataSource;

    public CardFlowPagerAdapter(Context context, FlowManager flowManager, DayManager dayManager) {
        this.mContext = context;
        mFlowManager = flowManager;
        mDayManager = dayManager;
        mDataSource = dayManager.getDataSource();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        EasyCard card = getCardForPosition(position, convertView);
        if (card == null){
            card = null;
        } else {
            // The tag is the position, so notifyDataSetChanged can find the card before the
            // current item with findViewWithTag.
            card.setTag(position);
            card.setVisibility(View.VISIBLE);
            // Only the first card of the current day, and only while it is the pager's current
            // item, is marked shown here; it is on screen without a page change, so the
            // page-change listener does not reach it.
            if (position == 0 && mDayManager.getDayNumber() == FlowManager.getCurrentDay() && mDayManager.getCardFlowPager().getCurrentItem() == position){
                card.cardShown(false);
            }
            if (position > 0){
                try{
                    // The previous card's next card is set to this one. Any exception, for example
                    // when no card is found at position - 1, is swallowed so the view is still
                    // returned.
                    mDayManager.getCardAtPosition(position - 1).setNextCard(card);
                } catch (Exception ignored){}

            }
        }
        return card;
    }

    /**
     * A NONE type returns the recycled view unchanged, which can be null or a card of any class,
     * and it skips data loading and prepare. Every other type gets a fresh or reused card, has its
     * type and data set, and is then prepared.
     */
    private EasyCard getCardForPosition(int position, View convertView){
        EasyCard.CardType cardType = mDataSource.getViewTypeForPosition(position);

        EasyCard view;

        //override with blank card if NONE
        if (cardType == EasyCard.CardType.NONE) {
            // No new card is built for NONE, so getView can return null here when there was no
            // recycled view.
            view = (EasyCard) convertView;
        } else {
            if (convertView == null) {
                // if it's not recycled, instantiate and initialize
                view = EasyCard.getCard(cardType, mContext, mFlowManager, mDayManager);
            } else {
                // otherwise re-use the converted view
                view = getCardFromConvertView(cardType, convertView);
                // A recycled card may still be shifted upward by the page-change listener or by
                // notifyDataSetChanged, so its vertical offset is reset before reuse.
                view.setTranslationY(0);
            }

            // set view data
            view.setCardType(cardType);
            setCardData(view, position);
            view.prepare();

        }
        return view;
    }

    private void setCardData(EasyCard card, int position){
        // The params object is cast to the subclass that matches the card type; a mismatch would
        // throw ClassCastException.
        EasyCardParams params = mDataSource.getCardParamsForPosition(position);
        // Only the types listed below get extra data. Others, such as HINT or NATIVEAD, rely on
        // prepare alone. TEST and WORD both share EasyWordTestCard and its word.
        switch (card.getCardType()){
            case TEST:
            case WORD:
                ((EasyWordTestCard)card).setWord(((EasyWordTestCard.EasyWordTestCardParams)params).getWord());
                break;
            case LINGUISTIC_PROFILE:
                ((EasyLinguisticProfileCard)card).setShownAfterSelection(((EasyLinguisticProfileCard.EasyLinguisticProfileCardParams)params).isShownAfterSelection());
                break;
            case COUPON:
                ((EasyCouponCard)card).setCoupon(((EasyCouponCard.EasyCouponCardParams)params).getCoupon());
                ((EasyCouponCard)card).setSourceScreen(((EasyCouponCard.EasyCouponCardParams)params).getSourceScreen());
                break;
            case SURVEY:
                ((EasySurveyCard)card).setSurvey(((EasySurveyCard.EasySurveyCardParams)params).getSurvey());
                break;
            case PURCHASE:
                ((EasyPurchaseCard)card).setSourceScreen(((EasyPurchaseCard.EasyPurchaseCardParams)params).getSourceScreen());
                break;
            case FREE_OPTIONS:
                ((EasyFreeOptionsCard)card).setSourceScreen(((EasyFreeOptionsCard.EasyFreeOptionsCardParams)params).getSourceScreen());
                break;
            case INVITE:
                ((EasyInviteCard)card).setSourceScreen(((EasyInviteCard.EasyInviteCardParams)params).getSourceScreen());
                break;
            case BRAINWASH:
                ((EasyBrainWashCard)card).setBrainWashPage(((EasyBrainWashCard.EasyBrainWashCardParams)params).getBrainWashPage());
                break;
        }
    }

    /**
     * Keeps the recycled view only when its class matches the requested type. Otherwise, or for
     * any type missing from the switch, it falls through to build a new card. Example: a recycled
     * EasyCouponCard asked to show SURVEY fails the instanceof check, so a new survey card is
     * built.
     */
    private EasyCard getCardFromConvertView(EasyCard.CardType cardType, EasyCard view){
        switch (cardType){
            case TEST:
            case WORD:
                if (view instanceof EasyWordTestCard){
                    return view;
                }
                break;
            case LINGUISTIC_PROFILE:
                if (view instanceof EasyLinguisticProfileCard){
                    return view;
                }
                break;
            case COUPON:
                if (view instanceof EasyCouponCard){
                    return view;
                }
                break;
            case SURVEY:
                if (view instanceof EasySurveyCard){
                    return view;
                }
                break;
            case PURCHASE:
                if (view instanceof EasyPurchaseCard){
                    return view;
                }
                break;
            case FREE_OPTIONS:
                if (view instanceof EasyFreeOptionsCard){
                    return view;
                }
                break;
            case INVITE:
                if (view instanceof EasyInviteCard){
                    return view;
                }
                break;
            case NATIVEAD:
                if (view instanceof EasyAdCard){
                    return view;
                }
                break;
            case NURTURING:
                if (view instanceof EasyNurturingCard){
                    return view;
                }
                break;
            case BRAINWASH:
                if (view instanceof EasyBrainWashCard){
                    return view;
                }
                break;
            case HINT:
                if (view instanceof EasyHintCard){
                    return view;
                }
                break;
            case COMPLETED:
                if (view instanceof EasyCompletedCard){
                    return view;
                }
                break;
            case WORD_SELECTION:
                if (view instanceof EasyWordSelectCard){
                    return view;
                }
                break;
            case DAY_FINISHED:
                if (view instanceof EasyDayFinishedCard){
                    return view;
                }
                break;
            case WELCOME_CITY:
                if (view instanceof EasyWelcomeCityCard){
                    return view;
                }
                break;
            case WELCOME_OFFER:
                if (view instanceof EasyWelcomeOfferCard){
                    return view;
                }
                break;
            case WELCOME_REGISTER:
                if (view instanceof EasyWelcomeRegisterCard){
                    return view;
                }
                break;
            case WELCOME_PLAY:
                if (view instanceof EasyWelcomePlayStoreCard){
                    return view;
                }
                break;
            case WELCOME_PLAN:
                if (view instanceof EasyWelcomePlanCard){
                    return view;
                }
                break;
            case WELCOME_DISCOUNT:
                if (view instanceof EasyWelcomeDiscountCard){
                    return view;
                }
                break;
            case WELCOME_EXPIRED:
                if (view instanceof EasyWelcomeExpiredCard){
                    return view;
                }
                break;
            case WELCOME_EXPIRE_TIMER:
                if (view instanceof EasyWelcomeExpireTimerCard){
                    return view;
                }
                break;
            case PLAY_REVIEW:
                if (view instanceof EasyPlayStoreCard){
                    return view;
                }
                break;
            case NEXT_DAY:
                if(view instanceof EasyNextDayCard){
                    return view;
                }
                break;
            case PREVIOUS_DAY:
                if(view instanceof EasyPreviousDayCard){
                    return view;
                }
                break;
            case EXPIRE_TIMER:
                if(view instanceof EasyExpireTimerCard){
                    return view;
                }
                break;
            case REGISTER:
                if(view instanceof EasyRegisterCard){
                    return view;
                }
                break;
            case EXPIRED_WORD_ADD:
                if(view instanceof EasyExpiredAddWordsCard){
                    return view;
                }
                break;
            case INTELLECTUAL_SELECT:
                if (view instanceof EasyIntellectualSelectCard){
                    return view;
                }
                break;
        }
        // Reached on any mismatch; the recycled view is then discarded and a fresh card is built
        // for the type.
        return EasyCard.getCard(cardType, mContext, mFlowManager, mDayManager);
    }

    private EasyCard getCardFromConvertView(EasyCard.CardType cardType, View convertView){
        // The cast throws ClassCastException if the recycled view is not an EasyCard.
        return getCardFromConvertView(cardType, (EasyCard)convertView);
    }

    @Override
    public int getCount() {
        return mDataSource.getCardsCount();
    }

    @Override
    public void notifyDataSetChanged() {
        EasyAppStateManager.log("CFPA: notifyDataSetChanged called");
        super.notifyDataSetChanged();
        // The lookup finds the view whose tag equals current item - 1. The int is boxed, and tags
        // are compared with equals. If the current item is 0, the tag -1 matches nothing and the
        // result is null.
        View previousCard = mDayManager.getCardFlowPager().findViewWithTag(mDayManager.getCardFlowPager().getCurrentItem() - 1);
        if (previousCard != null){
            // Moves the previous card 1000 pixels up, keeping it off screen after the refresh
            // re-laid out the pages.
            previousCard.setTranslationY(-1000);
        }
    }
}
