/*
 * Checked exception whose single constructor forwards a message to Exception.
 */
package com.evnedor.android.exceptions.server.promocode;

public class WrongPromoTypeException extends Exception {
    public WrongPromoTypeException(String detailMessage) {
        super(detailMessage);
    }
}
