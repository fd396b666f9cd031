/*
 * Checked exception carrying nothing beyond the detail message it receives.
 */
package com.evnedor.android.exceptions.server.analytics;

public class WrongRegisteredDateException extends Exception {
    public WrongRegisteredDateException(String detailMessage) {
        super(detailMessage);
    }
}
