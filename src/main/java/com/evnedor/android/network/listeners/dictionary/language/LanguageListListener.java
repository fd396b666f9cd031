/*
 * Writes each language from a successful language list response into the application cache layer,
 * with one createLanguage call per entry; a failed request does nothing.
 */
package com.evnedor.android.network.listeners.dictionary.language;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.languages.Language;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.dictionary.language.LanguageListResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class LanguageListListener extends EasyRequestListener<LanguageListResponse> {

    public LanguageListListener(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(LanguageListResponse response) {
        // An empty languages list leaves the cache unchanged.
        for (Language language : response.languages) {
            EvneDorApplication.getCacheLayer().createLanguage(language);
        }
    }

    @Override
    public void onFailure(SpiceException e) {

    }
}
