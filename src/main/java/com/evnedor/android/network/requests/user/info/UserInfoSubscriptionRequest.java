/*
 * Fetches the user's subscriptions. executeRequest calls userInfoSubscription with the inherited
 * key and a fixed 1. The ApiResponse wraps a List of response objects rather than a single one.
 */
package com.evnedor.android.network.requests.user.info;

import android.content.Context;

import com.evnedor.android.network.EasyApi;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.info.UserInfoSubscriptionResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

import java.util.List;

/**
 * Requests the user's subscriptions from the server
 * @see EasyApi
 */
public class UserInfoSubscriptionRequest extends EasyApiRequest<List<UserInfoSubscriptionResponse>> {

    @Override
    public ApiResponse<List<UserInfoSubscriptionResponse>> executeRequest() {
        return getService().userInfoSubscription(key, 1);
    }

    /**
     * Only the context is taken, so every instance sends the same query.
     */
    public UserInfoSubscriptionRequest(Context c) {
        super(c);
    }

}
