/*
 * Payload of a word pair added to a day, and the way it was added.
 */
package com.evnedor.android.sync.events.progress;

import com.evnedor.android.sync.events.EventData;

public class EventUserWordPairAdded extends EventData {
    public int wordPairId;
    public String dayDate;
    public String addedVia;
}
