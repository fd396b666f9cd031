/*
 * Checked exception; throwers must supply a message, no cause is stored.
 */
package com.evnedor.android.exceptions.server.authorization;

public class UserAuthKeyExpiredException extends Exception {
    public UserAuthKeyExpiredException(String detailMessage) {
        super(detailMessage);
    }
}
