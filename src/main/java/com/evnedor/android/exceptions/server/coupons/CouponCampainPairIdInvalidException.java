/*
 * Checked exception; its one constructor needs a message and adds no fields.
 */
package com.evnedor.android.exceptions.server.coupons;

public class CouponCampainPairIdInvalidException extends Exception {
    public CouponCampainPairIdInvalidException(String detailMessage) {
        super(detailMessage);
    }
}
