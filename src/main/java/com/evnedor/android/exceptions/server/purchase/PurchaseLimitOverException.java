/*
 * Checked exception with message-only construction and no extra state.
 */
package com.evnedor.android.exceptions.server.purchase;

public class PurchaseLimitOverException extends Exception {
    public PurchaseLimitOverException(String detailMessage) {
        super(detailMessage);
    }
}
