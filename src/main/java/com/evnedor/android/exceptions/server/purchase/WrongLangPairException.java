/*
 * Checked exception whose sole state is the message from its constructor.
 */
package com.evnedor.android.exceptions.server.purchase;

public class WrongLangPairException extends Exception {
    public WrongLangPairException(String detailMessage) {
        super(detailMessage);
    }
}
