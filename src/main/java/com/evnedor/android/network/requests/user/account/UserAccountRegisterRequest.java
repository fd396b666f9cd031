/*
 * Registers a new account and returns a RegisterResponse. executeRequest passes no inherited key.
 * Besides the stored login, password, account type, purchase type and extra info, it reads the
 * translation language id and the language pair id from LanguagesManager. These are read at send
 * time, so they reflect the language settings when the request runs, not when it was built.
 */
package com.evnedor.android.network.requests.user.account;

import android.content.Context;

import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.account.RegisterResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class UserAccountRegisterRequest extends EasyApiRequest<RegisterResponse> {

    String login;
    String password;
    String accountType;
    String purchaseType;
    String extraAccountInfo;

    public UserAccountRegisterRequest(Context context, String login, String password, String accountType, String purchaseType, String extraAccountInfo) {
        super(context);
        this.login = login;
        this.password = password;
        this.accountType = accountType;
        this.purchaseType = purchaseType;
        this.extraAccountInfo = extraAccountInfo;

        // A null extra info defaults to "{}", an empty JSON object.
        if (this.extraAccountInfo == null)
            this.extraAccountInfo = "{}";
    }

    @Override
    public ApiResponse<RegisterResponse> executeRequest() {
        // The fixed numbers 1 and 2 sit between the language pair id and the purchase type and are
        // sent unchanged on every registration.
        return getService().userAccountRegister(
                login,
                password,
                accountType,
                LanguagesManager.getCurrentTranslationLanguageStatic().id,
                LanguagesManager.getCurrentLanguagePairId(),
                1,
                2,
                purchaseType,
                extraAccountInfo
        );
    }

}
