/*
 * Applies user account sync events: coupon activation and language pair activation take effect at
 * once, while user info and subscription events only set flags. finish, called after the batch,
 * sends at most one user info request and one subscription info request, so many such events in
 * one batch still cost a single request each.
 */
package com.evnedor.android.sync.parsers;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.languages.LanguagePair;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.sync.Event;
import com.evnedor.android.sync.EventHandler;
import com.evnedor.android.sync.events.user.EventCouponStateChanged;
import com.evnedor.android.sync.events.user.EventUserLanguagePairAdded;

public class UserEventsParser {

    private Context context;
    private EventHandler eventHandler;
    boolean userInfoChanged = false;
    boolean subscriptionChanged = false;

    public UserEventsParser(Context ctx, EventHandler eh) {
        context = ctx;
        eventHandler = eh;
    }

    public void finish() {
        if (userInfoChanged) {
            ApiManager.getUserApi().getInfo().execute();
        }
        if (subscriptionChanged) {
            ApiManager.getUserApi().subscriptionInfo(null).execute();
        }
    }

    public boolean couponStateChanged(Event event) {
        EventCouponStateChanged eventData = (EventCouponStateChanged) event.data;
        // Only the activated state changes local data; displayed and any other state are accepted
        // with no effect.
        if (eventData.state.equals("activated")) {
            EvneDorApplication.getCacheLayer().setCouponActivatedWithServerId(eventData.couponForCouponCampaignId);
        } else if (eventData.state.equals("displayed")) {
        }
        return true;
    }

    public boolean userInfoChanged(Event event) {
        userInfoChanged = true;
        return true;
    }

    public boolean subscriptionChanged(Event event) {
        subscriptionChanged = true;
        return true;
    }

    public boolean languagePairAdded(Event event) {
        EventUserLanguagePairAdded eventData = (EventUserLanguagePairAdded) event.data;
        LanguagePair languagePair = EvneDorApplication.getCacheLayer().getLanguagePair(eventData.languagePairId);
        languagePair.setActive();
        return true;
    }

    /**
     * Makes no change and reports the event as not handled.
     */
    public boolean userContactStatusChanged(Event event) {
        return false;
    }
}
