/*
 * Fetches audio and terms data for one dictionary language pair. It sends the pair's dictionary
 * id, language pair id and version, read from the stored pair object.
 */
package com.evnedor.android.network.requests.dictionary.languagePair;

import android.content.Context;

import com.evnedor.android.languages.DictionaryLanguagePair;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.dictionary.languagePair.AudioAndTermsDataResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class LanguagePairGetAudioAndTermsDataRequest extends EasyApiRequest<AudioAndTermsDataResponse> {

    private DictionaryLanguagePair dictionaryLanguagePair;

    public LanguagePairGetAudioAndTermsDataRequest(Context context, DictionaryLanguagePair dictionaryLanguagePair) {
        super(context);
        this.dictionaryLanguagePair = dictionaryLanguagePair;
    }

    /**
     * The pair's fields are read when executeRequest runs, not in the constructor, so changes to
     * the object before then are sent; a null pair fails here with a NullPointerException.
     */
    public ApiResponse<AudioAndTermsDataResponse> executeRequest() {
        return getService().getAudioAndTermsData(key,
                dictionaryLanguagePair.dictionaryId,
                dictionaryLanguagePair.languagePairId,
                dictionaryLanguagePair.version);
    }
}
