/*
 * Checked exception whose single constructor requires a detail message string.
 */
package com.evnedor.android.exceptions.server.authorization;

public class UserAuthFailedException extends Exception {
    public UserAuthFailedException(String detailMessage) {
        super(detailMessage);
    }
}
