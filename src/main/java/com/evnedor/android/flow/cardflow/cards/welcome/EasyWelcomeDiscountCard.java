package com.evnedor.android.flow.cardflow.cards.welcome;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.PricingManager;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

/**
 * Sale card for users whose subscription ended a while ago: it buys the unlimited subscription at
 * the discount price, as the sale landing does. Seeing it records today as the sale's last seen
 * date, so it shows at most once a day.
 */
public class EasyWelcomeDiscountCard extends EasyWelcomeCard {

    public EasyWelcomeDiscountCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    @Override
    protected int getWelcomeLayout() {
        return R.layout.card_welcome_discount;
    }

    @Override
    protected String getSeenEvent() {
        return "Card welcome Sale seen";
    }

    @Override
    protected void prepareLayout() {
        super.prepareLayout();
        // super.prepareLayout has just shown the bottom button to non-subscribers. It is hidden
        // here so that the buy button is the only purchase on this card.
        findViewById(R.id.card_welcome_subscribe).setVisibility(GONE);

        final TextView price = (TextView) findViewById(R.id.card_welcome_discount_price);
        // The default discount price is shown at once, so the text is filled while the store price
        // loads.
        price.setText(getResources().getString(R.string.card_welcome_discount_price,
                PricingManager.getDefaultSubscriptionPrice(SubscriptionManager.PurchaseType.UNLIMITED, true).priceString));

        // The host activity must be a SpiceActivity, both for the billing service and for the
        // purchase listener.
        final SpiceActivity activity = (SpiceActivity) getActivity();
        // The store's own price replaces the default one once the billing service gives it.
        new AsyncTask<Void, Void, PricingManager.SubscriptionPrice>() {
            @Override
            protected PricingManager.SubscriptionPrice doInBackground(Void... params) {
                return PricingManager.getSubscriptionPrice(SubscriptionManager.PurchaseType.UNLIMITED, true, activity.getBillingService());
            }

            @Override
            protected void onPostExecute(PricingManager.SubscriptionPrice subscriptionPrice) {
                // A null answer keeps the default price that is already shown.
                if (subscriptionPrice != null) {
                    price.setText(getResources().getString(R.string.card_welcome_discount_price, subscriptionPrice.priceString));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        View buy = findViewById(R.id.card_welcome_discount_buy);
        buy.setOnTouchListener(new EasyAlphaOnTouchListener());
        // With the welcome flag the listener itself sends "Card welcome Sale clicked".
        buy.setOnClickListener(SubscriptionHelper.getOnClickListenerForPurchase(MixPanelAnalytics.SourceScreen.WELCOME,
                activity, SubscriptionManager.PurchaseType.UNLIMITED, true, true));

        View noThanks = findViewById(R.id.card_welcome_discount_no_thanks);
        noThanks.setOnTouchListener(new EasyAlphaOnTouchListener());
        noThanks.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToNext();
            }
        });
    }

    @Override
    public void cardShown(boolean fromFlip) {
        // super sends the general welcome seen events first.
        super.cardShown(fromFlip);
        if (isCardPagerVisible()) {
            // Today is recorded only when the card was really seen in a visible pager.
            SettingsManager.setLandingSaleLastSeenDate(getContext(), Assistant.getDateAsInt());
        }
    }
}
