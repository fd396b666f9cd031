/*
 * Payload giving the date, as text, of a day added to progress.
 */
package com.evnedor.android.sync.events.progress;

import com.evnedor.android.sync.events.EventData;

public class EventUserDayAdded extends EventData {
    public String dayDate;
}
