/*
 * Checked exception; holds only its message, with no cause stored.
 */
package com.evnedor.android.exceptions.server.promocode;

public class PromoSelfActivationException extends Exception {
    public PromoSelfActivationException(String detailMessage) {
        super(detailMessage);
    }
}
