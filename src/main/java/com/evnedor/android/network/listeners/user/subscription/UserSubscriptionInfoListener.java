/*
 * Handles the reply to a subscription-info request. It stores the subscription type and expiry
 * through SubscriptionHelper, refreshes the sliding-menu subscription text when it can, and marks
 * each unlocked language in the cached language map as purchased with its own expiry. Failures are
 * received and ignored.
 */
package com.evnedor.android.network.listeners.user.subscription;

import android.app.Activity;
import android.content.Context;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.languages.Language;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.user.subscription.UserSubscriptionInfoResponse;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.Unlock;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the user's subscription state and unlocked languages; the activity may be null or not
 * an EvneDorActivity, in which case no menu text is refreshed.
 */
public class UserSubscriptionInfoListener extends EasyRequestListener<UserSubscriptionInfoResponse> {

    /**
     * Used only to reach the sliding menu after a successful reply.
     */
    Activity activity;

    public UserSubscriptionInfoListener(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(UserSubscriptionInfoResponse response) {
        UserSubscriptionInfoResponse.SubscriptionInfo subscriptionInfo = response.subscription;

        SubscriptionHelper.setSubscriptionType(getContext(), subscriptionInfo.type);
        try {
            // The server's date-time string is converted to an int before storing. On
            // ParseException the stored expiration is left as it was, but the menu refresh and
            // language unlocks below still run.
            SubscriptionHelper.setExpirationDate(getContext(), Assistant.getIntFromDateTime(subscriptionInfo.expiresAt));
        } catch (ParseException e) {

            e.printStackTrace();
        }

        if (activity != null && activity instanceof EvneDorActivity) {
            ((EvneDorActivity) activity).getSlidingMenu().updateSubscriptionText();
        }

        HashMap<Integer, Language> languages = EvneDorApplication.getCacheLayer().getLanguages();
        ArrayList<Language> unlockedLanguages = new ArrayList<Language>();

        // With an empty unlock list the loop is skipped and no language is changed.
        if (response.unlocks.size() != 0)
        {
            for (Unlock unlock: response.unlocks)
            {
                // Languages are keyed by language id. Every unlocked id must exist in the cached
                // map, because HashMap.get returns null for an absent key.
                Language language = languages.get(unlock.languageId);
                language.setPurchased(true);
                language.setExpirationDate(unlock.expiresAt);
                unlockedLanguages.add(language);
            }
        }

    }

    @Override
    public void onFailure(SpiceException spiceException) {

    }
}
