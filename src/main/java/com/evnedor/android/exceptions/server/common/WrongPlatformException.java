/*
 * Checked exception; callers must handle it, and it carries only a message.
 */
package com.evnedor.android.exceptions.server.common;

public class WrongPlatformException extends Exception {
    public WrongPlatformException(String detailMessage) {
        super(detailMessage);
    }
}
