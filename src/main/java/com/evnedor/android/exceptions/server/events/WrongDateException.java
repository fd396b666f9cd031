/*
 * Checked exception; its only state is the message passed in.
 */
package com.evnedor.android.exceptions.server.events;

public class WrongDateException extends Exception {
    public WrongDateException(String message) {
        super(message);
    }
}
