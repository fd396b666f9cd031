/*
 * Fetches the user's invites by calling the service's userInfoInvites with the inherited key, a
 * fixed 1 and the literal "facebook", and returns its ApiResponse as is.
 */
package com.evnedor.android.network.requests.user.info;

import android.content.Context;

import com.evnedor.android.network.EasyApi;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.info.UserInfoInvitesResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

/**
 * Requests the user's facebook invites from the server
 * @see EasyApi
 */
public class UserInfoInvitesRequest extends EasyApiRequest<UserInfoInvitesResponse> {

    @Override
    public ApiResponse<UserInfoInvitesResponse> executeRequest() {
        // Both extra arguments are constants, so apart from the key every instance sends the same
        // query.
        return getService().userInfoInvites(key, 1, "facebook");
    }

    public UserInfoInvitesRequest(Context c) {
        super(c);
    }

}
