/*
 * Requests a token for an account and returns a TokenResponse. The constructor stores the login,
 * account type, token and extra auth info. executeRequest sends them with the inherited key,
 * placing a fixed 1 between the account type and the token.
 */
package com.evnedor.android.network.requests.user.account;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.account.TokenResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class UserAccountTokenRequest extends EasyApiRequest<TokenResponse> {

    String login;
    String accountType;
    String extraAuthInfo;
    String token;

    public UserAccountTokenRequest(Context context, String login, String accountType, String token, String extraAuthInfo) {
        super(context);
        this.login = login;
        this.accountType = accountType;
        this.token = token;
        // Unlike the attach, register and update requests, a null extraAuthInfo here is stored and
        // sent as null, not replaced with "{}".
        this.extraAuthInfo = extraAuthInfo;
    }

    @Override
    public ApiResponse<TokenResponse> executeRequest() {

        return getService().userAccountToken(
                key,
                login,
                accountType,
                1,
                token,
                extraAuthInfo
        );

    }
}
