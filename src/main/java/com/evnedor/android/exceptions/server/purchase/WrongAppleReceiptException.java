/*
 * Checked exception; callers must handle it, and it carries only a message.
 */
package com.evnedor.android.exceptions.server.purchase;

public class WrongAppleReceiptException extends Exception {
    public WrongAppleReceiptException(String detailMessage) {
        super(detailMessage);
    }
}
