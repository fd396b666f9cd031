/*
 * Checked exception storing nothing but the detail message it receives.
 */
package com.evnedor.android.exceptions.server.coupons;

public class CouponActivatedException extends Exception {
    public CouponActivatedException(String detailMessage) {
        super(detailMessage);
    }
}
