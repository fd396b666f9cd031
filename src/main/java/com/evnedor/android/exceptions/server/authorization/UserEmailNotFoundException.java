/*
 * Checked exception; its only state is the given detail message.
 */
package com.evnedor.android.exceptions.server.authorization;

public class UserEmailNotFoundException extends Exception {
    public UserEmailNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
