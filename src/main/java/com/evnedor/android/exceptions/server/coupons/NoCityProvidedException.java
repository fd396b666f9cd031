/*
 * Checked exception whose sole data is the message given at construction.
 */
package com.evnedor.android.exceptions.server.coupons;

public class NoCityProvidedException extends Exception {
    public NoCityProvidedException(String detailMessage) {
        super(detailMessage);
    }
}
