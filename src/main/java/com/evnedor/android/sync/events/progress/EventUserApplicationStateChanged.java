/*
 * Payload carrying the user's new application state as a text value.
 */
package com.evnedor.android.sync.events.progress;

import com.evnedor.android.sync.events.EventData;

public class EventUserApplicationStateChanged extends EventData {
    public String state;
}
