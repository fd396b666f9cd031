/*
 * Builds dictionary requests: language and language-pair lists, pair data, audio and terms data,
 * word examples, word info and word feedback. Each method stores one pending request on the
 * inherited ApiEndpoints state and returns this, so the caller chains addListener and execute().
 * Methods that set a dedicated listener hand it the caller's listeners at execute(); getData,
 * getAudioAndTermsData and sendWordFeedback set none, so execute() falls back to the request's own
 * empty listener.
 */
package com.evnedor.android.network.api;

import com.evnedor.android.languages.DictionaryLanguagePair;
import com.evnedor.android.network.listeners.dictionary.language.LanguageListListener;
import com.evnedor.android.network.listeners.dictionary.languagePair.LanguagePairListListener;
import com.evnedor.android.network.listeners.dictionary.wordPair.WordPairExamplesListener;
import com.evnedor.android.network.listeners.dictionary.wordPair.WordPairInfoListener;
import com.evnedor.android.network.requests.dictionary.language.LanguageListRequest;
import com.evnedor.android.network.requests.dictionary.languagePair.LanguagePairGetAudioAndTermsDataRequest;
import com.evnedor.android.network.requests.dictionary.languagePair.LanguagePairGetDataRequest;
import com.evnedor.android.network.requests.dictionary.languagePair.LanguagePairListRequest;
import com.evnedor.android.network.requests.dictionary.wordPair.WordPairExamplesRequest;
import com.evnedor.android.network.requests.dictionary.wordPair.WordPairInfoRequest;
import com.evnedor.android.network.requests.feedback.FeedbackSendRequest;

import java.util.ArrayList;

public class ApiDictionary extends ApiEndpoints {

    public ApiDictionary(ApiManager apiManager) {
        super(apiManager);
    }

    public ApiEndpoints languageList() {
        setSpiceRequest(new LanguageListRequest(getContext()));
        setRequestListener(new LanguageListListener(getContext()));
        return this;
    }

    /**
     * Same pattern as languageList: request and dedicated listener are set together, and nothing
     * is sent until execute().
     */
    public ApiEndpoints languagePairList() {
        setSpiceRequest(new LanguagePairListRequest(getContext()));
        setRequestListener(new LanguagePairListListener(getContext()));
        return this;
    }

    public ApiEndpoints getData(int dictionaryId, int languagePairId) {
        setSpiceRequest(new LanguagePairGetDataRequest(getContext(), dictionaryId, languagePairId));
        return this;
    }

    public ApiEndpoints getAudioAndTermsData(DictionaryLanguagePair dictionaryLanguagePair) {
        setSpiceRequest(new LanguagePairGetAudioAndTermsDataRequest(getContext(), dictionaryLanguagePair));
        return this;
    }

    /**
     * Takes a single word pair id, while the matching Retrofit route accepts a list of ids.
     */
    public ApiEndpoints getExamples(int wordPairId){
        setSpiceRequest(new WordPairExamplesRequest(getContext(), wordPairId));
        setRequestListener(new WordPairExamplesListener(getContext()));
        return this;
    }

    public ApiEndpoints getWordsInfo(ArrayList<Integer> wordPairIds) {
        setSpiceRequest(new WordPairInfoRequest(getContext(), wordPairIds));
        setRequestListener(new WordPairInfoListener(getContext()));
        return this;
    }

    /**
     * No listener is set here, so the result reaches only the GenericListeners added before
     * execute(), through the request's empty listener.
     */
    public ApiEndpoints sendWordFeedback(String type, int wordPairId) {
        setSpiceRequest(new FeedbackSendRequest(getContext(), type, wordPairId));
        return this;
    }

}
