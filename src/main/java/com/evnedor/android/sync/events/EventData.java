package com.evnedor.android.sync.events;

import com.google.gson.Gson;

public class EventData {
    /**
     * Serializes event data model into JSON string.
     * @return JSON string serialization of this event data
     */
    public String serialize() {
        // Gson writes the public fields of the runtime subclass, so each event's fields become
        // JSON keys under their Java names.
        return new Gson().toJson(this);
    }
}
