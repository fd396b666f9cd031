/*
 * Supplies the account pager with card views built from AccountDataSource: each position gets a
 * card type and params from the data source, a fresh EasyCard is created, configured and prepared,
 * and the card view itself is used as the page key. setDataSource must be called before the
 * adapter is attached, since getCount reads the data source. Cards that can remove themselves call
 * removeCard, which drops them from the data source and rebuilds every page.
 */
package com.evnedor.android.account;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCouponCard;
import com.evnedor.android.flow.cardflow.cards.EasyFreeOptionsCard;
import com.evnedor.android.flow.cardflow.cards.EasyInviteCard;
import com.evnedor.android.flow.cardflow.cards.EasyLikeCard;
import com.evnedor.android.flow.cardflow.cards.EasyLinguisticProfileCard;
import com.evnedor.android.flow.cardflow.cards.EasyPurchaseCard;
import com.evnedor.android.flow.cardflow.cards.EasyShareCard;
import com.evnedor.android.flow.cardflow.cards.EasySurveyCard;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;

public class AccountPagerAdapter extends PagerAdapter {

	private final Context mContext;
	/**
	 * Ensures cardShown runs only once for the first card, when position 0 is first created.
	 */
	private boolean mHasCalledCardShownOnFirstCard;
	private AccountDataSource mDataSource;
	
	public AccountPagerAdapter(Context context) {
		super();
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDataSource.getCardsQuantity(mContext);
	}

	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the card view itself, so identity matching
		// is plain equality.
		return view.equals(object);
	}

	public Object instantiateItem(ViewGroup collection, int position) {
		EasyCard card = getCardForPosition(position);
		
		// Adds a newly built card each time; destroyItem removes the same view when the pager lets
		// the page go.
		collection.addView(card, 0);
		return card;
	}

	private EasyCard getCardForPosition(int position) {
		EasyCard.CardType cardType = mDataSource.getViewTypeForPosition(position);
		EasyCard card = EasyCard.getCard(cardType, mContext);
		// The tag stores the position the card was built for.
		card.setTag(position);
		card.setCardType(cardType);

		// Params are applied before prepare(), so prepare sees the coupon, survey or source screen
		// already set.
		setCardData(card, position);
		
		card.prepare();

		// Cards that can remove themselves need the adapter,
		// to call adapter.removeCard(position);
		switch (cardType) {
		case SHARE:
			((EasyShareCard) card).setAdapter(this);
			break;
		case INVITE:
			((EasyInviteCard) card).setAdapter(this);
			break;
		case ACCOUNT_LIKE_OFFER:
			((EasyLikeCard) card).setAdapter(this);
			break;
		}

		if (position == 0 && mHasCalledCardShownOnFirstCard == false) {
			card.cardShown(false);
			mHasCalledCardShownOnFirstCard = true;
		}

		return card;
	}

	private void setCardData(EasyCard card, int position) {
		EasyCardParams params = mDataSource.getCardParamsForPosition(position);
		// Each params object is cast to the class matching the card type, so the data source must
		// return params of that class for these types; other types get no data.
		switch (card.getCardType()) {
		case INVITE:
			((EasyInviteCard) card).setSourceScreen(((EasyInviteCard.EasyInviteCardParams) params).getSourceScreen());
			break;
		case LINGUISTIC_PROFILE:
			((EasyLinguisticProfileCard) card).setShownAfterSelection(((EasyLinguisticProfileCard.EasyLinguisticProfileCardParams) params).isShownAfterSelection());
			break;	
		case COUPON:
			((EasyCouponCard) card).setCoupon(((EasyCouponCard.EasyCouponCardParams) params).getCoupon());
			((EasyCouponCard) card).setSourceScreen(((EasyCouponCard.EasyCouponCardParams) params).getSourceScreen());
			break;
		case SURVEY:
			((EasySurveyCard) card).setSurvey(((EasySurveyCard.EasySurveyCardParams) params).getSurvey());
			break;
		case PURCHASE:
			((EasyPurchaseCard) card).setSourceScreen(((EasyPurchaseCard.EasyPurchaseCardParams) params).getSourceScreen());
			break;
		case FREE_OPTIONS:
			((EasyFreeOptionsCard) card).setSourceScreen(((EasyFreeOptionsCard.EasyFreeOptionsCardParams) params).getSourceScreen());
			break;
		}
	}
	
	/**
	 * The data source drops the card, and because getItemPosition reports POSITION_NONE, every
	 * page is rebuilt from the updated list.
	 */
	public void removeCard(int position) {
		mDataSource.removeCard(position);

		// Notifying adapter about set changes
		notifyDataSetChanged();
	}

	/**
	 * Always reports POSITION_NONE so every page is recreated after a data set change.
	 */

	public int getItemPosition(Object object) {
		return POSITION_NONE;
	};

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}
	
	public void setDataSource(AccountDataSource dataSource) {
		mDataSource = dataSource;
	}
}
