/*
 * Payload of a started-lap event: day date, test number and start time.
 */
package com.evnedor.android.sync.events.progress;

import com.evnedor.android.sync.events.EventData;

public class EventLapStarted extends EventData {
    public String dayDate;
    public int testNumber;
    public long dateStarted;
}
