/*
 * Checked exception; the one constructor forwards its message to Exception.
 */
package com.evnedor.android.exceptions.server.analytics;

public class WrongPurchaseFilterException extends Exception {
    public WrongPurchaseFilterException(String detailMessage) {
        super(detailMessage);
    }
}
