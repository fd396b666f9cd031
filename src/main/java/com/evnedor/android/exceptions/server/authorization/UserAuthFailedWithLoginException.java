/*
 * Checked exception; holds only the message handed to its sole constructor.
 */
package com.evnedor.android.exceptions.server.authorization;

public class UserAuthFailedWithLoginException extends Exception {
    public UserAuthFailedWithLoginException(String detailMessage) {
        super(detailMessage);
    }
}
