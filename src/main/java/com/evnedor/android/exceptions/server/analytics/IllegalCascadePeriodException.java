/*
 * Checked exception built only from a detail message passed upward.
 */
package com.evnedor.android.exceptions.server.analytics;

public class IllegalCascadePeriodException extends Exception {
    public IllegalCascadePeriodException(String detailMessage) {
        super(detailMessage);
    }
}
