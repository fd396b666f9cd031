/*
 * Checked exception; its only constructor needs a message for Exception.
 */
package com.evnedor.android.exceptions;

public class CardFlowException extends Exception {
    public CardFlowException(String detailMessage) {
        super(detailMessage);
    }
}
