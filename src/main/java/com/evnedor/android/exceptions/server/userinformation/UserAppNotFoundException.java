/*
 * Checked exception holding just the caller-supplied description as its message.
 */
package com.evnedor.android.exceptions.server.userinformation;

public class UserAppNotFoundException extends Exception {

    public UserAppNotFoundException(String description) {
        super(description);
    }
}
