/*
 * Requests the list of language pairs using only the inherited key. Like the language list
 * request, it holds no parameters of its own.
 */
package com.evnedor.android.network.requests.dictionary.languagePair;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.dictionary.languagePair.LanguagePairListResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class LanguagePairListRequest extends EasyApiRequest<LanguagePairListResponse> {

    public LanguagePairListRequest(Context context) {
        super(context);
    }

    public ApiResponse<LanguagePairListResponse> executeRequest() {
        return getService().languagePairList(key);
    }
}
