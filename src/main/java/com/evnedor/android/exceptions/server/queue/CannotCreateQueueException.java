/*
 * Checked exception that carries only a message passed to its constructor.
 */
package com.evnedor.android.exceptions.server.queue;

public class CannotCreateQueueException extends Exception {

    public CannotCreateQueueException(String description) {
        super(description);
    }
}
