/*
 * Checked exception carrying just the message handed to its constructor.
 */
package com.evnedor.android.exceptions.server.promocode;

public class PromoNotFoundException extends Exception {
    public PromoNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
