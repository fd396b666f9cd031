/*
 * Immutable event carrying a selection type and a list of long ids; its nested enum is also reused
 * by SearchWordSelectedEvent.
 */
package com.evnedor.android.eventbus;

import java.util.ArrayList;

public class SearchWordSelectionTypeEvent {
    public final SearchWordSelectionType searchWordSelectionType;
    /**
     * Only the reference is stored, not a copy, so later changes the sender makes to the list show
     * through here.
     */
    public final ArrayList<Long> addedWordPairIds;

    public SearchWordSelectionTypeEvent(SearchWordSelectionType searchWordSelectionType, ArrayList<Long> addedWordPairIds) {
        this.searchWordSelectionType = searchWordSelectionType;
        this.addedWordPairIds = addedWordPairIds;
    }

    public static enum SearchWordSelectionType {
        TODAY,
        TOMORROW,
        LATER,
        BRAINBOOST,
        BRAINBOOST_LIST

    }

}
