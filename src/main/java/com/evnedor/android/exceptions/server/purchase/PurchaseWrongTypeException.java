/*
 * Checked exception; its only data is the message given at construction.
 */
package com.evnedor.android.exceptions.server.purchase;

public class PurchaseWrongTypeException extends Exception {
    public PurchaseWrongTypeException(String detailMessage) {
        super(detailMessage);
    }
}
