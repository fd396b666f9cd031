/*
 * Checked exception carrying just the message passed to Exception's constructor.
 */
package com.evnedor.android.exceptions.server.authorization;

public class UserAuthKeyNotFoundException extends Exception {
    public UserAuthKeyNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
