/*
 * Fetches usage examples for one or more word pair ids. Both constructors end with a list, so
 * executeRequest always sends a list, with EXAMPLE_LIMIT as the limit argument.
 */
package com.evnedor.android.network.requests.dictionary.wordPair;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.dictionary.wordPair.WordPairExamplesResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

import java.util.ArrayList;

public class WordPairExamplesRequest extends EasyApiRequest<WordPairExamplesResponse> {
    public static final int EXAMPLE_LIMIT = 100;

    private ArrayList<Integer> mWordPairIds;

    /**
     * Wraps a single id in a new one-element list.
     */
    public WordPairExamplesRequest(Context context, int wordPairId) {
        super(context);
        this.mWordPairIds = new ArrayList<>();
        this.mWordPairIds.add(wordPairId);
    }

    /**
     * Keeps the caller's list by reference, so edits made to it before execution change what is
     * sent.
     */
    public WordPairExamplesRequest(Context context, ArrayList<Integer> wordPairIds) {
        super(context);
        this.mWordPairIds = wordPairIds;
    }

    public ApiResponse<WordPairExamplesResponse> executeRequest() {
        return getService().getExamples(key, mWordPairIds, EXAMPLE_LIMIT);
    }
}
