/*
 * Payload giving a word pair id and its new integer state.
 */
package com.evnedor.android.sync.events.progress;

import com.evnedor.android.sync.events.EventData;

public class EventUserWordPairStateChanged extends EventData {
    public int wordPairId;
    public int state;
}
