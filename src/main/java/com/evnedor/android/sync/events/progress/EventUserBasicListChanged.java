/*
 * Payload naming the id of the list the user switched to.
 */
package com.evnedor.android.sync.events.progress;

import com.evnedor.android.sync.events.EventData;

public class EventUserBasicListChanged extends EventData {
    public int listId;
}
