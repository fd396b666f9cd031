/*
 * Listener for a subscription-update request whose success and failure callbacks are both empty,
 * so the reply is received and takes no further action.
 */
package com.evnedor.android.network.listeners.user.subscription;

import android.content.Context;

import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.user.subscription.UserSubscriptionUpdateResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class UserSubscriptionUpdateListener extends EasyRequestListener<UserSubscriptionUpdateResponse> {

    public UserSubscriptionUpdateListener(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(UserSubscriptionUpdateResponse userSubscriptionUpdateResponse) {

    }

    @Override
    public void onFailure(SpiceException spiceException) {

    }
}
