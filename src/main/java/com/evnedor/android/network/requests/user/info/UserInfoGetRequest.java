/*
 * Fetches the user's info: executeRequest passes the inherited key to the service's userInfoGet
 * call and returns that ApiResponse unchanged.
 */
package com.evnedor.android.network.requests.user.info;

import android.content.Context;

import com.evnedor.android.network.EasyApi;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.info.UserInfoGetResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

/**
 * Requests the user's info from the server
 * @see EasyApi
 */
public class UserInfoGetRequest extends EasyApiRequest<UserInfoGetResponse> {

    @Override
    public ApiResponse<UserInfoGetResponse> executeRequest() {
        // The key is the only argument, so the request keeps no state of its own and needs only a
        // context to build.
        return getService().userInfoGet(key);
    }

    public UserInfoGetRequest(Context c) {
        super(c);
    }

}
