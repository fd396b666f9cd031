/*
 * Checked exception carrying only the detail message passed to Exception.
 */
package com.evnedor.android.exceptions.server.purchase;

public class TransactionNotFoundException extends Exception {
    public TransactionNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
