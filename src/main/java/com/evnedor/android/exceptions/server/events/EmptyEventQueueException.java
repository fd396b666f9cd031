/*
 * Checked exception; the single constructor forwards its message to Exception.
 */
package com.evnedor.android.exceptions.server.events;

public class EmptyEventQueueException extends Exception {
    public EmptyEventQueueException(String message) {
        super(message);
    }
}
