/*
 * Fetches the user's unlocks by calling the service's userInfoUnlocks with the inherited key and a
 * fixed 1, returning its ApiResponse unchanged.
 */
package com.evnedor.android.network.requests.user.info;

import android.content.Context;

import com.evnedor.android.network.EasyApi;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.info.UserInfoUnlocksResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

/**
 * Requests the user's unlocks from the server
 * @see EasyApi
 */
public class UserInfoUnlocksRequest extends EasyApiRequest<UserInfoUnlocksResponse> {

    @Override
    public ApiResponse<UserInfoUnlocksResponse> executeRequest() {
        return getService().userInfoUnlocks(key, 1);
    }

    /**
     * Takes only a context, which goes to the base class; the request has no fields of its own.
     */
    public UserInfoUnlocksRequest(Context c) {
        super(c);
    }

}
