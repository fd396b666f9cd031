/*
 * Supplies word pair ids by asking the cache layer for random ids from the list currently in use,
 * passing along the ids already collected in usedIds. Selecting a word adds nothing beyond what
 * the base class records.
 */
package com.evnedor.android.flow.cardflow.selectionflow.algorithms;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.database.models.Word;

public class RandomSelectionAlgorithm extends SelectionAlgorithm {

    public RandomSelectionAlgorithm(Context context) {
        super(context);
    }

    @Override
    public Integer[] abstractGetNextWordIds(int count) {
        // The list id is resolved on every call, so a level or course change made through the base
        // class takes effect on the next request.
        Integer[] wordPairIds = EvneDorApplication.getCacheLayer().getRandomWordPairIds(getUsedListId(), usedIds, count);
        return wordPairIds;
    }

    @Override
    public void abstractWordSelected(Word word) {
    }
}
