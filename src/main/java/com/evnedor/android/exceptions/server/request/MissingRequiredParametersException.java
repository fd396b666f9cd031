/*
 * Checked exception that carries only a message passed to its constructor.
 */
package com.evnedor.android.exceptions.server.request;

public class MissingRequiredParametersException extends Exception {

    public MissingRequiredParametersException(String description) {
        super(description);
    }
}
