/*
 * Payload of a contact status change and the user id it came from.
 */
package com.evnedor.android.sync.events.user;

import com.evnedor.android.sync.events.EventData;

public class EventUserContactStatusChanged extends EventData {
    public String status;
    public int sourceUserId;
}
