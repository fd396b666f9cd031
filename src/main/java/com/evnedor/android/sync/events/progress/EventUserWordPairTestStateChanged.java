/*
 * Payload of one word pair's boolean state for a given test and day.
 */
package com.evnedor.android.sync.events.progress;

import com.evnedor.android.sync.events.EventData;

public class EventUserWordPairTestStateChanged extends EventData {
    public String dayDate;
    public int wordPairId;
    public boolean state;
    public int test;
}
