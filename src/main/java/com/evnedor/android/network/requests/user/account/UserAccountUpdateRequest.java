/*
 * Updates an account's login, password, type and extra auth info, and returns an UpdateResponse.
 * The constructor stores these values and defaults a null extra info to "{}". executeRequest
 * forwards them to userAccountUpdate.
 */
package com.evnedor.android.network.requests.user.account;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.account.UpdateResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class UserAccountUpdateRequest extends EasyApiRequest<UpdateResponse> {

    String login;
    String password;
    String accountType;
    String extraAuthInfo;

    public UserAccountUpdateRequest(Context context, String login, String password, String accountType, String extraAuthInfo) {
        super(context);
        this.login = login;
        this.extraAuthInfo = extraAuthInfo;
        this.accountType = accountType;
        this.password = password;

        if (this.extraAuthInfo == null)
            this.extraAuthInfo = "{}";
    }

    @Override
    public ApiResponse<UpdateResponse> executeRequest() {
        // Unlike the attach and login requests, no inherited key is passed here; the call carries
        // only the four stored fields.
        return getService().userAccountUpdate(
                login,
                password,
                accountType,
                extraAuthInfo
        );
    }

}
