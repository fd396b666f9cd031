/*
 * Handles a word pair info response through its raw JSON only. The data object is re-read into a
 * Jackson tree, words and then word pairs are parsed from it for the current language pair, and
 * the terms node is parsed on its own. The typed result and failures are ignored.
 */
package com.evnedor.android.network.listeners.dictionary.wordPair;

import android.content.Context;

import com.evnedor.android.languages.AudioAndTermsParserService;
import com.evnedor.android.languages.LanguagePairParserService;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WordPairInfoListener extends EasyRequestListener<Void> {

    public WordPairInfoListener(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(Void response) {

    }

    @Override
    public void onFailure(SpiceException e) {

    }


    @Override
    public void onSuccessRawData(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            ObjectMapper objectMapper = new ObjectMapper();
            // The org.json object is serialized back to a string so that Jackson can read it as a
            // JsonNode tree for the parser services.
            JsonNode json = objectMapper.readTree(data.toString());
            LanguagePairParserService.parseWords(json);
            // The language pair id is read when the callback runs, not when the request was made.
            LanguagePairParserService.parseWordPairs(json, LanguagesManager.getCurrentLanguagePairId());

            // path returns a missing node instead of null when terms is absent, so parseTerms
            // always gets a node.
            JsonNode terms = json.path("terms");
            AudioAndTermsParserService.parseTerms(terms);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
