/*
 * Screen showing the purchase view and how much subscription time is left. onCreateView inflates
 * the layout, sets the pager background with the call the API level supports, tags the purchase
 * view with its source screen and logs a purchase-shown event on the first pre-draw. Each onResume
 * rereads the subscription type and remaining days and updates the text views, so it relies on the
 * view built in onCreateView.
 */
package com.evnedor.android.subscription;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.views.EasyToolbar;
import com.evnedor.android.flow.views.PurchaseView;

public class SubscriptionFragment extends Fragment {
	/**
	 * Root view, shared by onCreateView and updateView.
	 */
	View view;
	private EasyToolbar mToolbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_subscription, container, false);
		((EasyToolbar) view.findViewById(R.id.toolbar)).initialize();
		// setBackground exists from API 16; older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(FlowManager.getPagerBackground());
		} else {
			view.setBackgroundDrawable(FlowManager.getPagerBackground());
		}

		view.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@SuppressWarnings("deprecation")
					@Override
					public boolean onPreDraw() {
						// The listener removes itself first so the event is logged once, not on
						// every draw.
						view.getViewTreeObserver().removeOnPreDrawListener(this);
						Analytics.Purchase.eventShownPurchase(getActivity());
						return true;
					}
				});
		((PurchaseView) view.findViewById(R.id.purchaseView)).setSourceScreen(MixPanelAnalytics.SourceScreen.SUBSCRIPTION);
		return view;
	}

	private void updateView() {

		String thisType = SubscriptionManager.getSubscriptionType(getActivity());
		int remainingDays = SubscriptionManager.getRemainingDays(getActivity());
		System.out.println("E10Subs: remaining days: " + remainingDays);
		String toPut = "";

		TextView subscriptionLeftText = (TextView) view.findViewById(R.id.subscription_left_text);
		TextView wordsSubscriptionText = (TextView) view.findViewById(R.id.words_subscription);
		TextView remainingText = (TextView) view.findViewById(R.id.number_of_days_text);

		// Three cases: unlimited puts the unlimited message in the days text; zero days puts the
		// no-days message there; otherwise the plural count goes in the left text, e.g. 5 days
		// picks the plural form for 5 with 5 as its argument.
		if (thisType.equals(SubscriptionManager.SUBSCRIPTION_TYPE_UNLIM)) {
			toPut = getActivity().getResources().getString(R.string.subscription_left_unlim);
			subscriptionLeftText.setVisibility(View.GONE);
			wordsSubscriptionText.setVisibility(View.GONE);
		} else {
			if (remainingDays == 0) {
				toPut = getActivity().getResources().getString(R.string.subscription_no_days_left);
				subscriptionLeftText.setVisibility(View.GONE);
				wordsSubscriptionText.setVisibility(View.GONE);
			} else {
				wordsSubscriptionText.setVisibility(View.GONE);
				remainingText.setVisibility(View.GONE);
				subscriptionLeftText.setText(
						getResources().getQuantityString(R.plurals.subscription_left_plural, remainingDays, remainingDays));
			}
		}
		remainingText.setText(toPut);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}
}
