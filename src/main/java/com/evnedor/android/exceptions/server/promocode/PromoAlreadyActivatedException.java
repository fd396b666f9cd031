/*
 * Checked exception whose sole data is the message passed to Exception.
 */
package com.evnedor.android.exceptions.server.promocode;

public class PromoAlreadyActivatedException extends Exception {
    public PromoAlreadyActivatedException(String detailMessage) {
        super(detailMessage);
    }
}
