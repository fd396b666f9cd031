/*
 * Attaches a login and password of a given account type to the session identified by the inherited
 * key, and returns an AttachResponse. The constructor only stores the values, and executeRequest
 * forwards them unchanged to userAccountAttach.
 */
package com.evnedor.android.network.requests.user.account;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.account.AttachResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class UserAccountAttachRequest extends EasyApiRequest<AttachResponse> {

    String login;
    String password;
    String accountType;
    String extraAuthInfo;

    public UserAccountAttachRequest(Context context, String login, String password, String accountType, String extraAuthInfo) {
        super(context);
        this.login = login;
        this.password = password;
        this.accountType = accountType;
        this.extraAuthInfo = extraAuthInfo;

        // A null extra info is replaced by the empty JSON object "{}", so the service always
        // receives a JSON string for this field.
        if (this.extraAuthInfo == null)
            this.extraAuthInfo = "{}";
    }

    @Override
    public ApiResponse<AttachResponse> executeRequest() {
        return getService().userAccountAttach(
                key,
                login,
                password,
                accountType,
                extraAuthInfo
        );
    }
}
