/*
 * Checked exception; callers must catch or declare it, message only.
 */
package com.evnedor.android.exceptions;

public class WordSelectionException extends Exception {
    public WordSelectionException(String detailMessage) {
        super(detailMessage);
    }
}
