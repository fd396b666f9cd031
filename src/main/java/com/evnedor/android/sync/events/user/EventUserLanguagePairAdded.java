/*
 * Payload naming the id of a language pair added for the user.
 */
package com.evnedor.android.sync.events.user;

import com.evnedor.android.sync.events.EventData;

public class EventUserLanguagePairAdded extends EventData {
    public int languagePairId;
}
