/*
 * Checked exception holding just the caller-supplied description as its message.
 */
package com.evnedor.android.exceptions.server.userinformation;

public class OtherUserAppException extends Exception {
    public OtherUserAppException(String description) {
        super(description);
    }
}
