/*
 * Serves the brainwash cards: three explanatory pages, plus a purchase page when no subscription
 * has been bought. instantiateItem picks a layout by position, inflates it, fills its texts or
 * wires up the purchase view, and adds it to the container. destroyItem removes that same view,
 * and the view itself is the key object that isViewFromObject compares. getCount asks
 * SubscriptionHelper on every call.
 */
package com.evnedor.android.flow.brainwash;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.views.PurchaseView;
import com.evnedor.android.inner.TaggedString;
import com.evnedor.android.subscription.SubscriptionHelper;

/**
 * Adapter class for the view pager on the AchievementPresentation
 */
public class BrainwashViewPagerAdapter extends PagerAdapter {
	Activity context;
	
	/**
	 * Dismissed by the purchase card's "another_time" button.
	 */
	DialogFragment fragment;
	/**
	 * ViewPager sends no page-selected callback for the page it starts on, so card 1's event is
	 * sent from here instead. The flag stops a second event when page 0 is created again after it
	 * drops out of the offscreen range.
	 */
	private boolean mHasCalledAnalyticsEventOnFirstCard;

	public BrainwashViewPagerAdapter(Activity context, DialogFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int resId = 0;
		switch (position) {
			case 0:
				resId = R.layout.page_posttutorial_2;
				if (!mHasCalledAnalyticsEventOnFirstCard) {
					Analytics.event("Brainwash seen card 1", context);
					mHasCalledAnalyticsEventOnFirstCard = true;
				}
				break;
			case 1:
				resId = R.layout.page_posttutorial_3;				
				break;
			case 2:
				resId = R.layout.page_posttutorial_4;				
				break;
			case 3:
				resId = R.layout.page_posttutorial_purchase;				
				break;
		}		
		 
		// Inflated against the container for its layout params but not attached, because the view
		// is added by hand further down.
		ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(resId, container, false);
		
		// The branch tests the chosen layout id, not the position, so each layout gets its own
		// text setup.
		if (resId == R.layout.page_posttutorial_2) {
			TextView tv = (TextView) v.findViewById(R.id.posttutorial_2_text_top);
			SpannableStringBuilder sb = TaggedString.getString(context.getString(R.string.posttutorial_2_our_brain), new ForegroundColorSpan(Color.parseColor("#FF0079")));
			tv.setText(sb);
			TextView tv1 = (TextView) v.findViewById(R.id.posttutorial_2_text_bottom);
			sb = TaggedString.getString(context.getString(R.string.posttutorial_2_forgets), new ForegroundColorSpan(Color.parseColor("#009BFF")));		
			tv1.setText(sb);
		} else if (resId == R.layout.page_posttutorial_3) {
			TextView tv = (TextView) v.findViewById(R.id.long_shit);
			SpannableStringBuilder sb = TaggedString.getString(context.getString(R.string.long_shit), new ForegroundColorSpan(Color.parseColor("#00FF6E")));
			tv.setText(sb);			
			
			TextView tv1 = (TextView) v.findViewById(R.id.posttutorial_3_top);
			sb = TaggedString.getString(context.getString(R.string.posttutorial_3_top), new ForegroundColorSpan(Color.parseColor("#FF005E")));		
			tv1.setText(sb);
		} else if (resId == R.layout.page_posttutorial_purchase) {
			PurchaseView purchaseView = (PurchaseView) v.findViewById(R.id.purchaseView);
			// Tells the purchase view which screen the purchase came from, for its analytics.
			purchaseView.setSourceScreen(MixPanelAnalytics.SourceScreen.BRAIN_FILTER);
			
			TextView onlyOnThisScreen = (TextView) v.findViewById(R.id.only_on_this_screen);
			onlyOnThisScreen.setText(Html.fromHtml(context.getResources().getString(R.string.posttutorial_purchase_only_on_this_screen)));
			
			v.findViewById(R.id.another_time).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismissing the fragment closes the whole dialog, not just this page.
					fragment.dismiss();
				}
			});
		}
		
        // The returned view is the page's key object, which isViewFromObject matches by identity.
        container.addView(v, 0);
        return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	   View view = (View)object;
	   container.removeView(view);
	}	

	@Override
	public int getCount() {
		// With a subscription the count is 3, so position 3 (the purchase card) is never requested
		// and its page-selected event never fires.
		return SubscriptionHelper.hasPurchasedSubscription(context) ? 3 : 4;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}
}
