/*
 * Checked exception; the detail message is its only carried data.
 */
package com.evnedor.android.exceptions.server.common;

public class WrongAccountTypeException extends Exception {
    public WrongAccountTypeException(String detailMessage) {
        super(detailMessage);
    }
}
