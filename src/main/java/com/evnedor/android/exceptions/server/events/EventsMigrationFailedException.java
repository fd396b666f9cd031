/*
 * Checked exception with no fields beyond the message from construction.
 */
package com.evnedor.android.exceptions.server.events;

public class EventsMigrationFailedException extends Exception {
    public EventsMigrationFailedException(String detailMessage) {
        super(detailMessage);
    }
}
