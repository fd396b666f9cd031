/*
 * Fetches data for one language pair within a dictionary, identified by the two ids given at
 * construction.
 */
package com.evnedor.android.network.requests.dictionary.languagePair;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.dictionary.languagePair.LanguagePairGetDataResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class LanguagePairGetDataRequest extends EasyApiRequest<LanguagePairGetDataResponse> {

    private int dictionaryId;
    private int languagePairId;

    public LanguagePairGetDataRequest(Context context, int dictionaryId, int languagePairId) {
        super(context);
        this.dictionaryId = dictionaryId;
        this.languagePairId = languagePairId;
    }

    /**
     * Sends the key, then the dictionary id, then the language pair id; both ids are plain ints,
     * so none can be null.
     */
    public ApiResponse<LanguagePairGetDataResponse> executeRequest() {
        return getService().getLanguagePairData(key, dictionaryId, languagePairId);
    }
}
