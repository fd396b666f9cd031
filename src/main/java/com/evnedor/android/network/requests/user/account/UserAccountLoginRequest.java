/*
 * Logs in using a login, an account type, an auth token and a secret, and returns a LoginResponse.
 * The constructor stores its arguments, and executeRequest passes them with the inherited key to
 * userAccountLogin.
 */
package com.evnedor.android.network.requests.user.account;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.account.LoginResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class UserAccountLoginRequest extends EasyApiRequest<LoginResponse> {

    String login;
    String authToken;
    String secret;
    String accountType;

    public UserAccountLoginRequest(Context context, String login, String authToken, String accountType, String secret) {
        super(context);
        this.login = login;
        this.authToken = authToken;
        this.accountType = accountType;
        this.secret = secret;
    }

    @Override
    public ApiResponse<LoginResponse> executeRequest() {
        // The service expects accountType before authToken and secret, which differs from the
        // constructor's parameter order. Any change must keep the two orders correctly mapped.
        return getService().userAccountLogin(
                key,
                login,
                accountType,
                authToken,
                secret
        );
    }
}
