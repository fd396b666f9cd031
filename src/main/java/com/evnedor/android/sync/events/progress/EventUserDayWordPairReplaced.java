/*
 * Payload for swapping one day word pair for another, with a complexity string.
 */
package com.evnedor.android.sync.events.progress;

import com.evnedor.android.sync.events.EventData;

public class EventUserDayWordPairReplaced extends EventData {
    public int removedWordPairId;
    public int addedWordPairId;
    public String complexity;
}
