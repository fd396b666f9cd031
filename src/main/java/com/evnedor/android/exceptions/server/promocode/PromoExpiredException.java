/*
 * Checked exception; the one constructor requires a detail message string.
 */
package com.evnedor.android.exceptions.server.promocode;

public class PromoExpiredException extends Exception {
    public PromoExpiredException(String detailMessage) {
        super(detailMessage);
    }
}
