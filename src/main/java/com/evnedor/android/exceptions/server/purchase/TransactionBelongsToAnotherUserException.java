/*
 * Checked exception; the one constructor takes a message and adds no other fields.
 */
package com.evnedor.android.exceptions.server.purchase;

public class TransactionBelongsToAnotherUserException extends Exception {
    public TransactionBelongsToAnotherUserException(String detailMessage) {
        super(detailMessage);
    }
}
