/*
 * Requests information for a list of word pair ids. The result type is Void, so callers get only
 * the status of the response.
 */
package com.evnedor.android.network.requests.dictionary.wordPair;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

import java.util.ArrayList;

public class WordPairInfoRequest extends EasyApiRequest<Void> {

    private ArrayList<Integer> mWordPairIds;

    /**
     * The caller's list is stored by reference, not copied.
     */
    public WordPairInfoRequest(Context context, ArrayList<Integer> wordPairIds) {
        super(context);
        this.mWordPairIds = wordPairIds;
    }

    public ApiResponse<Void> executeRequest() {
        return getService().getWordPairInfo(key, mWordPairIds);
    }
}
