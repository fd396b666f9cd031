/*
 * Sends a coupon activation call for one coupon's campaign id plus caller-supplied data. The
 * response carries no payload, so only success or failure matters.
 */
package com.evnedor.android.network.requests.coupon;

import android.content.Context;

import com.evnedor.android.coupons.Coupon;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class CouponActivateRequest extends EasyApiRequest<Void> {

    Coupon coupon;
    String data;

    public CouponActivateRequest(Context context, Coupon coupon, String data) {
        super(context);
        this.coupon = coupon;
        this.data = data;
    }

    /**
     * The two fixed arguments are sent unchanged on every activation.
     */
    public ApiResponse<Void> executeRequest() {
        return getService().couponActivate(key,
                data,
                "2",
                0,
                coupon.couponForCouponCampaignId);
    }
}
