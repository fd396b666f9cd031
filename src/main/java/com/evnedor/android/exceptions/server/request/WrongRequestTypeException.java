/*
 * Checked exception holding just the caller-supplied description as its message.
 */
package com.evnedor.android.exceptions.server.request;

public class WrongRequestTypeException extends Exception {

    public WrongRequestTypeException(String description) {
        super(description);
    }

}
