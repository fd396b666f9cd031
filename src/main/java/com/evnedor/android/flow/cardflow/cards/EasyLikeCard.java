/*
 * Shows a Facebook like button card. A successful like stores the don't-offer-like preference and
 * removes the card from its account pager by its Integer tag. The opt-out link stores the same
 * preference.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.R;
import com.evnedor.android.account.AccountPagerAdapter;
import com.evnedor.android.flow.views.FacebookLikeView;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.facebook.widget.LikeView;

public class EasyLikeCard extends EasyCard {

	/**
	 * Must be set through setAdapter before a like succeeds, because the like listener calls
	 * removeCard on it directly.
	 */
	private AccountPagerAdapter mAdapter;

	public EasyLikeCard(Context context) {
		super(context);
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
		// The default background is used only on tablets.
		return EasyAppStateManager.isTablet();
	}

	public void setAdapter(AccountPagerAdapter adapter) {
		this.mAdapter = adapter;
	}

	@Override
	protected void prepareLayout() {
		FacebookLikeView likeView = (FacebookLikeView) findViewById(R.id.likeview);
		likeView.setLikeViewStyle(LikeView.Style.BUTTON);
		likeView.setObjectId("https://www.facebook.com/examplepage");
		// Like errors are ignored and leave the card in place.
		likeView.setListener(new GenericListener() {

			@Override
			public void onSuccess(Object model) {
				SettingsManager.clickedDontOfferLike(getContext());
				mAdapter.removeCard((Integer) getTag());
			}

			@Override
			public void onError() {

			}
		});

		likeView.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {

			@Override
			public void onDraw() {
				System.out.println("V");
			}
		});

		// Opt-out only records the preference; the card stays in the adapter.
		findViewById(R.id.opt_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsManager.clickedDontOfferLike(getContext());
			}
		});

		findViewById(R.id.opt_out).setOnTouchListener(
				new EasyAlphaOnTouchListener());

	}

	@Override
	protected int getLayout() {
		return R.layout.card_like;
	}

	@Override
	protected AnimatorListenerAdapter getCardFlipEndListener() {
		return null;
	}

	@Override
	public void cardShown(boolean fromFlip) {

	}
}
