/*
 * Payload of a finished-lap event: day date, finish time and points earned.
 */
package com.evnedor.android.sync.events.progress;

import com.evnedor.android.sync.events.EventData;

public class EventLapFinished extends EventData {
    public String dayDate;
    public long dateFinished;
    public int points;

}
