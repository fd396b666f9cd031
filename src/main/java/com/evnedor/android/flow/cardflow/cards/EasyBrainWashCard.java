/*
 * Shows one of four pages of a single card layout, picked by the page value set on the card before
 * layout. prepareLayout hides three of the four page containers, shows the chosen one and fills
 * that page's texts. The purchase page first shows a savings figure computed from PricingManager's
 * default prices. It then starts a background task that asks the host activity's billing service
 * for prices and, if both come back, rewrites the same savings label.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.inner.TaggedString;
import com.evnedor.android.subscription.PricingManager;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.SubscriptionManager;

public class EasyBrainWashCard extends EasyCard {

    /**
     * Parameter object that tags itself with CardType.BRAINWASH and carries which page to show.
     */
    public static class EasyBrainWashCardParams extends EasyCardParams {

        private BrainWashPage mBrainWashPage;

        public EasyBrainWashCardParams(BrainWashPage page) {
            super(CardType.BRAINWASH);
            mBrainWashPage = page;
        }

        public BrainWashPage getBrainWashPage() {
            return mBrainWashPage;
        }
    }

    public enum BrainWashPage {
        FILTER,
        LONGSHIT,
        LIST,
        PURCHASE
    }

    /**
     * Read only by the switch in prepareLayout, so it must be set through setBrainWashPage before
     * layout runs; switching on a null enum throws a NullPointerException.
     */
    BrainWashPage mBrainWashPage;

    public void setBrainWashPage(BrainWashPage page) {
        mBrainWashPage = page;
    }

    public EasyBrainWashCard(Context context) {
        super(context);
    }

    public EasyBrainWashCard(FlowManager manager, DayManager dayManager) {
        super(manager, dayManager);
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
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
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.card_brainwash;
    }

    @Override
    protected void prepareLayout() {
        // All four containers are looked up up front so each case can make exactly one VISIBLE and
        // the other three GONE; adding a page means adding a container here and a GONE line in
        // every case.
        View bwFilter = findViewById(R.id.brainwash_filter);
        View bwLongShit = findViewById(R.id.brainwash_longshit);
        View bwList = findViewById(R.id.brainwash_list);
        View bwPurchase = findViewById(R.id.brainwash_purchase);
        switch (mBrainWashPage) {
            case FILTER:
                bwFilter.setVisibility(View.VISIBLE);
                bwLongShit.setVisibility(View.GONE);
                bwList.setVisibility(View.GONE);
                bwPurchase.setVisibility(View.GONE);

                // tv and sb are declared here but stay in scope for the whole switch block, so the
                // LONGSHIT case assigns and reuses them without declaring them again.
                TextView tv = (TextView) findViewById(R.id.posttutorial_2_text_top);
                SpannableStringBuilder sb = TaggedString.getString(getResources().getString(R.string.posttutorial_2_our_brain),
                        new ForegroundColorSpan(Color.parseColor("#FF0079")));
                tv.setText(sb);

                tv = (TextView) findViewById(R.id.posttutorial_2_text_bottom);
                sb = TaggedString.getString(getResources().getString(R.string.posttutorial_2_forgets),
                        new ForegroundColorSpan(Color.parseColor("#009BFF")));
                tv.setText(sb);

                break;
            case LONGSHIT:
                bwFilter.setVisibility(View.GONE);
                bwLongShit.setVisibility(View.VISIBLE);
                bwList.setVisibility(View.GONE);
                bwPurchase.setVisibility(View.GONE);

                tv = (TextView) findViewById(R.id.long_shit);
                sb = TaggedString.getString(getResources().getString(R.string.long_shit),
                        new ForegroundColorSpan(Color.parseColor("#00FF6E")));
                tv.setText(sb);

                // After these two coloured texts, five repetition labels get the same format
                // string with the numbers 1 through 5.
                tv = (TextView) findViewById(R.id.posttutorial_3_top);
                sb = TaggedString.getString(getResources().getString(R.string.posttutorial_3_top),
                        new ForegroundColorSpan(Color.parseColor("#FF005E")));
                tv.setText(sb);

                ((TextView) findViewById(R.id.repetition1)).setText(String
                        .format(getResources().getString(R.string.forgetting_curve_repetition), 1));
                ((TextView) findViewById(R.id.repetition2)).setText(String
                        .format(getResources().getString(R.string.forgetting_curve_repetition), 2));
                ((TextView) findViewById(R.id.repetition3)).setText(String
                        .format(getResources().getString(R.string.forgetting_curve_repetition), 3));
                ((TextView) findViewById(R.id.repetition4)).setText(String
                        .format(getResources().getString(R.string.forgetting_curve_repetition), 4));
                ((TextView) findViewById(R.id.repetition5)).setText(String
                        .format(getResources().getString(R.string.forgetting_curve_repetition), 5));

                break;
            case LIST:
                bwFilter.setVisibility(View.GONE);
                bwLongShit.setVisibility(View.GONE);
                bwList.setVisibility(View.VISIBLE);
                // The list page only toggles visibility; nothing in it is filled from code.
                bwPurchase.setVisibility(View.GONE);
                break;
            case PURCHASE:
                bwFilter.setVisibility(View.GONE);
                bwLongShit.setVisibility(View.GONE);
                bwList.setVisibility(View.GONE);
                bwPurchase.setVisibility(View.VISIBLE);

                // The second argument picks the plain price (false) or the discounted price
                // (true), so a savings figure can be shown at once without waiting for billing.
                final PricingManager.SubscriptionPrice defaultPrice = PricingManager.getDefaultSubscriptionPrice(SubscriptionManager.PurchaseType.UNLIMITED, false);
                final PricingManager.SubscriptionPrice discountPrice = PricingManager.getDefaultSubscriptionPrice(SubscriptionManager.PurchaseType.UNLIMITED, true);

                // Amounts are parsed as long and the difference is divided by 1,000,000 with
                // integer truncation, e.g. 4990000 minus 2490000 gives 2500000, which becomes 2. A
                // non-numeric amount string makes Long.valueOf throw.
                long diff = (Long.valueOf(defaultPrice.amount) - Long.valueOf(discountPrice.amount)) / 1000000;

                // Refresh the savings text once the billing service reports real prices
                new AsyncTask<Void, Void, Void>() {

                    // These fields shadow the final locals above, so the background results never
                    // touch the default figures.
                    PricingManager.SubscriptionPrice defaultPrice;
                    PricingManager.SubscriptionPrice discountPrice;

                    @Override
                    protected Void doInBackground(Void... params) {
                        // getActivity must return a SpiceActivity, or the cast throws; both price
                        // lookups run off the main thread.
                        defaultPrice = PricingManager.getSubscriptionPrice(SubscriptionManager.PurchaseType.UNLIMITED, false, ((SpiceActivity) getActivity()).getBillingService());
                        discountPrice = PricingManager.getSubscriptionPrice(SubscriptionManager.PurchaseType.UNLIMITED, true, ((SpiceActivity) getActivity()).getBillingService());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // If either lookup returned null, the label keeps the default-price text
                        // set at the end of this case; otherwise it is recomputed the same way and
                        // shown with the plain price's currency.
                        if (discountPrice != null && defaultPrice != null) {
                            long diff = (Long.valueOf(defaultPrice.amount) - Long.valueOf(discountPrice.amount)) / 1000000;
                            ((TextView) findViewById(R.id.brainwash_economy)).setText(String.format(getResources().getString(R.string.unlim_sale_economy), Long.toString(diff) + " " + defaultPrice.currency));
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The purchase button buys the UNLIMITED type with true as its last argument,
                // reported from the BRAIN_FILTER source screen. The two labels after it show the
                // remaining trial days, one count feeding both the number and the plural form, and
                // the default savings text.
                findViewById(R.id.brainwash_purchase_button).setOnClickListener(SubscriptionHelper.getOnClickListenerForPurchase(MixPanelAnalytics.SourceScreen.BRAIN_FILTER, (SpiceActivity) getActivity(), SubscriptionManager.PurchaseType.UNLIMITED, true));

                ((TextView) findViewById(R.id.brainwash_trial_expires)).setText(String.format(getResources().getString(R.string.trial_period_expires_in),
                        SubscriptionManager.getRemainingDays(getActivity()) + " " + getResources().getQuantityString(R.plurals.days_plural, SubscriptionManager.getRemainingDays(getActivity()))));
                ((TextView) findViewById(R.id.brainwash_economy)).setText(String.format(getResources().getString(R.string.unlim_sale_economy), Long.toString(diff) + " " + defaultPrice.currency));
                break;
        }

    }

    /**
     * Showing the card does nothing further; all content is set in prepareLayout.
     */
    @Override
    public void cardShown(boolean isFlip) {

    }
}
