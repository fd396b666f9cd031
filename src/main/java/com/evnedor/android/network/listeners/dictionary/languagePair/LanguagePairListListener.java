/*
 * Stores every language pair from a successful response in the cache layer, together with that
 * pair's default dictionary; a failed request does nothing.
 */
package com.evnedor.android.network.listeners.dictionary.languagePair;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.languages.LanguagePair;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.dictionary.languagePair.LanguagePairListResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class LanguagePairListListener extends EasyRequestListener<LanguagePairListResponse> {

    public LanguagePairListListener(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(LanguagePairListResponse response) {
        for (LanguagePair languagePair : response.languagePairs) {
            // Each pass creates the pair first and then its defaultDictionary, so a response with
            // two pairs makes four cache calls.
            EvneDorApplication.getCacheLayer().createLanguagePair(languagePair);
            EvneDorApplication.getCacheLayer().createDictionary(languagePair.defaultDictionary);
        }
    }

    @Override
    public void onFailure(SpiceException e) {

    }
}
