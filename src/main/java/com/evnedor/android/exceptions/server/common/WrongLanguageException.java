/*
 * Checked exception with message-only construction and no cause parameter.
 */
package com.evnedor.android.exceptions.server.common;

public class WrongLanguageException extends Exception {
    public WrongLanguageException(String detailMessage) {
        super(detailMessage);
    }
}
