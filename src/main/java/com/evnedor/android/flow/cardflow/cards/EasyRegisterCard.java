/*
 * Builds a sign-up card with social login buttons. prepareLayout hides the Facebook or VK button
 * when LocalizationManager says so. Otherwise it gives the button touch feedback and a click
 * handler that logs the source and starts that network's authorization. When authorization
 * finishes, the card pager scrolls to the next card. The Google+ button only gets touch feedback.
 * cardShown logs "seen" events, and the set of events depends on whether the card arrived by flip.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.evnedor.android.R;
import com.evnedor.android.account.networks.AuthorizationFinishedListener;
import com.evnedor.android.account.networks.FbHelper;
import com.evnedor.android.account.networks.VkHelper;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.FlurryAnalyticsEvents;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.inner.LocalizationManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.vk.sdk.VKSdk;

public class EasyRegisterCard extends EasyCard {

    public EasyRegisterCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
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
    protected void prepareLayout() {

        // A hidden button gets no listeners at all, so it cannot start a login.
        if (LocalizationManager.shouldHideFacebook()) {
            findViewById(R.id.card_register_login_facebook).setVisibility(View.GONE);
        } else {

            findViewById(R.id.card_register_login_facebook).setOnTouchListener(new EasyAlphaOnTouchListener());
            findViewById(R.id.card_register_login_facebook).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.event("Register clicked", FlurryAnalyticsEvents.Source.SOURCE_FB, getActivity());
                    // Only a successful Facebook authorization advances the pager. On error the
                    // user stays on this card and nothing else happens.
                    FbHelper.authorize(getActivity(), new GenericListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            getDayManager().getCardFlowPager().scrollToNext(true);
                        }

                        @Override
                        public void onError() {

                        }

                    });
                }
            });
        }


        if (LocalizationManager.shouldHideVk()) {
            findViewById(R.id.card_register_login_vkontakte).setVisibility(View.GONE);
        } else {
            findViewById(R.id.card_register_login_vkontakte).setOnTouchListener(new EasyAlphaOnTouchListener());
            findViewById(R.id.card_register_login_vkontakte).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.event("Register clicked", FlurryAnalyticsEvents.Source.SOURCE_VK, getActivity());
                    // The SDK is initialized with a listener and the stored VK access token before
                    // authorize is called. That listener's finish callback is what scrolls the
                    // pager onward.
                    VKSdk.initialize(new VkHelper.VkListener(getActivity(), new AuthorizationFinishedListener() {
                        @Override
                        public void onAuthorizationFinished() {
                            getDayManager().getCardFlowPager().scrollToNext(true);
                        }
                    }), "YOUR_VK_APP_ID", SettingsManager.getVkAccessToken(getActivity()));
                    // Requests the notify, wall, photos and email permission scopes.
                    VKSdk.authorize("notify", "wall", "photos", "email");
                }
            });
        }

        // Google+ button has no click action
        findViewById(R.id.card_register_login_gplus).setOnTouchListener(new EasyAlphaOnTouchListener());
    }

    @Override
    protected int getLayout() {
        return R.layout.card_register;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    @Override
    public void cardShown(boolean flip) {
        if (isCardPagerVisible()) {
            // Both branches log "Register seen" and "Card Register seen". Only a non-flip showing
            // also logs the "Card postach Register seen" event.
            if (flip) {
                Analytics.event("Register seen", getContext());
                Analytics.event("Card Register seen", getContext());
            } else {
                Analytics.event("Register seen", getContext());
                Analytics.event("Card Register seen", getContext());
                Analytics.event("Card postach Register seen", getContext());
            }
        }
    }
}
