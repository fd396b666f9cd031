/*
 * Checked exception whose sole state is the message given to Exception.
 */
package com.evnedor.android.exceptions;

public class LinguisticProfileException extends Exception {
    public LinguisticProfileException(String message) {
        super(message);
    }
}
