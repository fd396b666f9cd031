/*
 * Ignores the typed response and instead walks the raw JSON under data.examples, creating one
 * cached example per nested entry. Outer keys are word pair ids, and each maps to an object keyed
 * by example id whose values hold original, translation and order. Failed requests do nothing.
 */
package com.evnedor.android.network.listeners.dictionary.wordPair;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.dictionary.wordPair.WordPairExamplesResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WordPairExamplesListener extends EasyRequestListener<WordPairExamplesResponse> {

    public WordPairExamplesListener(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(WordPairExamplesResponse response) {

    }

    @Override
    public void onFailure(SpiceException e) {

    }


    @Override
    public void onSuccessRawData(JSONObject response) {
        try {
            JSONObject responseObject = response.getJSONObject("data").getJSONObject("examples");
            // Each outer key is parsed as an int word pair id, so "42" becomes 42, and it is
            // turned back into a string with String.valueOf to look up that pair's examples.
            Iterator<String> wordPairIterator = responseObject.keys();
            while (wordPairIterator.hasNext()) {
                int wordPairId = Integer.parseInt(wordPairIterator.next());
                Iterator<String> examplesIterator = responseObject.getJSONObject(String.valueOf(
                        wordPairId)).keys();
                while (examplesIterator.hasNext()) {
                    // The example id is kept as a string and passed to createExample unchanged.
                    String id = examplesIterator.next();
                    JSONObject exampleData = responseObject.getJSONObject(String.valueOf(
                            wordPairId)).getJSONObject(id);
                    String original = exampleData.getString("original");
                    String translation = exampleData.getString("translation");
                    int order = exampleData.getInt("order");
                    EvneDorApplication.getCacheLayer().createExample(id, wordPairId, original,
                            translation, order);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
