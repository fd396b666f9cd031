/*
 * Immutable event pairing a Word with a selection type from the enum nested in
 * SearchWordSelectionTypeEvent; both references are stored exactly as passed, null included.
 */
package com.evnedor.android.eventbus;

import com.evnedor.android.database.models.Word;

public class SearchWordSelectedEvent {
    public final Word word;
    public final SearchWordSelectionTypeEvent.SearchWordSelectionType wordSelectionType;

    public SearchWordSelectedEvent(Word word, SearchWordSelectionTypeEvent.SearchWordSelectionType wordSelectionType) {
        this.word = word;
        this.wordSelectionType = wordSelectionType;
    }
}
