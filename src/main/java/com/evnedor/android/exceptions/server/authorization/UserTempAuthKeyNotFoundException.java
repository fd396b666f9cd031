/*
 * Checked exception with no extra fields, only the message passed to Exception.
 */
package com.evnedor.android.exceptions.server.authorization;

public class UserTempAuthKeyNotFoundException extends Exception {
    public UserTempAuthKeyNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
