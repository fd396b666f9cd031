/*
 * Requests the list of languages. Only the context and the inherited key are needed, so an
 * instance carries no state of its own.
 */
package com.evnedor.android.network.requests.dictionary.language;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.dictionary.language.LanguageListResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class LanguageListRequest extends EasyApiRequest<LanguageListResponse> {

    public LanguageListRequest(Context context) {
        super(context);
    }

    public ApiResponse<LanguageListResponse> executeRequest() {
        return getService().languageList(key);
    }
}
