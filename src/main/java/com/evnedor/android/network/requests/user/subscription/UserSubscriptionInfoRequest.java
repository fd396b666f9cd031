/*
 * Fetches the current subscription info: executeRequest calls the service's subscriptionInfo with
 * the inherited key and a fixed 1 and returns the ApiResponse as is.
 */
package com.evnedor.android.network.requests.user.subscription;

import android.content.Context;

import com.evnedor.android.network.EasyApi;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.subscription.UserSubscriptionInfoResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

/**
 * Requests the current subscription info from the server
 * @see EasyApi
 */
public class UserSubscriptionInfoRequest extends EasyApiRequest<UserSubscriptionInfoResponse> {

    @Override
    public ApiResponse<UserSubscriptionInfoResponse> executeRequest() {
        return getService().subscriptionInfo(key, 1);
    }

    /**
     * Only the context is needed, since the query itself never varies.
     */
    public UserSubscriptionInfoRequest(Context c) {
        super(c);
    }

}
