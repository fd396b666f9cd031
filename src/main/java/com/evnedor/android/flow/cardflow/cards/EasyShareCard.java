/*
 * Renders a card that asks the user to share the app on VK, Facebook or Twitter in exchange for
 * bonus subscription days. prepareLayout builds a single ShareFinishedListener that all three
 * buttons share. It computes the earned bonus from words learned since the last share, shows
 * either an offer or a "none available" text, and wires the buttons and the opt-out. When a share
 * finishes, the card logs it, calls yieldBonusDays to request the bonus and show a thanks dialog,
 * and then either redraws itself (in the account screen) or advances the card pager (in the flow).
 * The same card works in the flow and in the account pager; a null flow manager marks the account
 * case.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.account.AccountPagerAdapter;
import com.evnedor.android.account.networks.FbHelper;
import com.evnedor.android.account.networks.ShareFinishedListener;
import com.evnedor.android.account.networks.TwitterHelper;
import com.evnedor.android.account.networks.VkHelper;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.FlurryAnalyticsEvents;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.LocalizationManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class EasyShareCard extends EasyCard {

    /**
     * Integer division of words learned since the last share by the words-per-day setting. For
     * example, 25 words at 10 per day gives 2, and fewer than one day's worth gives 0, which
     * suppresses the offer text.
     */
    private int bonusDaysToReceive;
    /**
     * Defaults to the account screen unless setSourceScreen overrides it. The value is read when a
     * share finishes.
     */
    private MixPanelAnalytics.SourceScreen mSourceScreen = MixPanelAnalytics.SourceScreen.ACCOUNT;
    /**
     * Null when the card lives in the card flow. In the account pager, the opt-out uses the
     * adapter to remove this card instead of scrolling.
     */
    private AccountPagerAdapter mAdapter;

    public EasyShareCard(Context context) {
        super(context);
    }

    public EasyShareCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    public void setSourceScreen(MixPanelAnalytics.SourceScreen source) {
        this.mSourceScreen = source;
    }

    public void setAdapter(AccountPagerAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * Swaps the opt-out link for a back button. INVISIBLE keeps the opt-out's layout space, so the
     * other views do not shift.
     */
    public void showBackButton(View.OnClickListener backButtonClickListener) {
        findViewById(R.id.back).setVisibility(VISIBLE);
        findViewById(R.id.back).setOnTouchListener(new EasyAlphaOnTouchListener());
        findViewById(R.id.back).setOnClickListener(backButtonClickListener);
        findViewById(R.id.opt_out).setVisibility(INVISIBLE);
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
        return !isInAccount() || (EasyAppStateManager.getCurrentFragment() == EasyAppStateManager.EasyFragmentName.ACCOUNT && EasyAppStateManager.isTablet());
    }


    private boolean isInAccount() {
        return getFlowManager() == null;
    }

    /**
     * Requests the sharing bonus day and shows a thanks dialog for either outcome. Both paths
     * store today as the last share date, which resets the words-since-share count used by
     * prepareLayout.
     */
    public void yieldBonusDays() {
        SubscriptionHelper.addSharingBonusDay(new GenericListener() {
            @Override
            public void onSuccess(Object obj) {

                String msg = getResources().getString(R.string.share_achievement_thanks);

                SettingsManager.setLastShareDate(getContext(),
                        Assistant.getDateAsInt());

                // Appends the plural text for one received day, and only when the bonus request
                // succeeded.
                msg = msg + "\n"
                        + String.format(getResources().getQuantityString(
                        R.plurals.subscriptionshare_you_receive, 1, 1));

                AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(
                        getContext());
                builder.setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The OK button advances the pager only in the card flow, since
                                // the account screen has no day manager.
                                if (getDayManager() != null) getDayManager().getCardFlowPager().scrollToNext(true);
                            }
                        });
                // If the dialog cannot be shown, the exception is printed and swallowed so that
                // the callback does not crash. The share date has already been stored by then.
                try {
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {

                String msg = getResources().getString(R.string.share_achievement_thanks);

                SettingsManager.setLastShareDate(getContext(),
                        Assistant.getDateAsInt());

                AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(
                        getContext());
                builder.setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(getDayManager() != null) getDayManager().getCardFlowPager().scrollToNext(true);
                            }
                        });
                try {
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void prepareLayout() {
        // The source starts as SOURCE_NONE. Each button sets it just before launching its share,
        // so the finish callback logs the network the user picked last.
        final ShareFinishedListener slistener = new ShareFinishedListener(
                FlurryAnalyticsEvents.Source.SOURCE_NONE) {
            @Override
            public void onShareFinished(final Activity activity) {
                Analytics.event("Share done", getSource(), activity);
                MixPanelAnalytics.eventShareDone(activity, mSourceScreen, getSource());
                yieldBonusDays();
                // In the account screen the card re-runs prepareLayout to refresh the bonus text
                // and listeners, because there is no pager to move.
                if (isInAccount()) {
                    prepareLayout();
                } else {
                    if (getDayManager() != null) getDayManager().getCardFlowPager().scrollToNext(true);
                }
            }
        };

        int lastShare = SettingsManager.getLastShareDate(getContext());
        int learnedWordsSinceLasyShare = EvneDorApplication.getCacheLayer()
                .getLearnedWordsCount(lastShare);
        bonusDaysToReceive = learnedWordsSinceLasyShare
                / SettingsManager.getWordsPerDayAmount(getContext());

        // Subscribers never see the bonus line, but its text is still set below.
        if (SubscriptionHelper.hasPurchasedSubscription(getContext())) {
            findViewById(R.id.bonus_count).setVisibility(GONE);
        }

        // The offer text appears only when today's date value is greater than lastShare + 1 and at
        // least one bonus day has been earned. In every other case the "none available" text is
        // used.
        if (lastShare + 1 < Assistant.getDateAsInt() && bonusDaysToReceive != 0) {
            ((TextView) findViewById(R.id.bonus_count)).setText(String.format(getResources().getQuantityString(R.plurals.subscriptionshare_tell_friends, 1, 1)));
        } else {
            ((TextView) findViewById(R.id.bonus_count)).setText(getResources().getString(R.string.subscriptionshare_none_available));
        }

        if (LocalizationManager.shouldHideVk()) {
            findViewById(R.id.button_share_vk).setVisibility(GONE);
        } else {
            findViewById(R.id.button_share_vk).setOnTouchListener(new EasyAlphaOnTouchListener());
            findViewById(R.id.button_share_vk).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.event("Share days clicked", FlurryAnalyticsEvents.Source.SOURCE_VK, getActivity());
                            slistener.setSource(FlurryAnalyticsEvents.Source.SOURCE_VK);
                            // The card's context must be an Activity, because the share helpers
                            // receive it through this cast.
                            VkHelper.shareAppForBonusDays((Activity) getContext(), slistener);
                        }
                    });
        }

        if (LocalizationManager.shouldHideFacebook()) {
            findViewById(R.id.button_share_facebook).setVisibility(GONE);
        } else {
            findViewById(R.id.button_share_facebook).setOnTouchListener(new EasyAlphaOnTouchListener());
            findViewById(R.id.button_share_facebook).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.event("Share days clicked", FlurryAnalyticsEvents.Source.SOURCE_FB, getActivity());
                            slistener.setSource(FlurryAnalyticsEvents.Source.SOURCE_FB);
                            FbHelper.shareAppForBonusDays((Activity) getContext(), slistener);
                        }
                    });
        }

        // Unlike VK and Facebook, the Twitter button is always shown.
        findViewById(R.id.button_share_twitter).setOnTouchListener(new EasyAlphaOnTouchListener());
        findViewById(R.id.button_share_twitter).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Analytics.event("Share days clicked", FlurryAnalyticsEvents.Source.SOURCE_TT, getActivity());
                        slistener.setSource(FlurryAnalyticsEvents.Source.SOURCE_TT);
                        TwitterHelper.shareAppForBonusDays((Activity) getContext(),
                                slistener);
                    }
                });

        findViewById(R.id.opt_out).setOnTouchListener(new EasyAlphaOnTouchListener());
        findViewById(R.id.opt_out).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The preference is saved before the card leaves. In the account pager the
                        // card's tag must hold an Integer key that the adapter uses to remove it.
                        SettingsManager.clickedDontOfferSharing(getContext());
                        if (mAdapter == null) {
                            getDayManager().getCardFlowPager().scrollToNext(true);
                        } else {
                            mAdapter.removeCard((Integer) getTag());
                        }
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.card_share;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    @Override
    public void cardShown(boolean flip) {
        if (isCardPagerVisible()) {
            // The event is logged only when the card pager is actually on screen.
            Analytics.event("Card Share seen", getContext());
        }
    }
}
