/*
 * On a successful coupon list fetch, stores the points-per-step setting and writes each returned
 * coupon to the local cache: coupons already cached get their parameters updated and new ones are
 * saved. A failed request does nothing.
 */
package com.evnedor.android.network.listeners.coupon;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.coupons.Coupon;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.coupon.CouponListResponse;
import com.evnedor.android.preferences.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;

public class CouponListListener extends EasyRequestListener<CouponListResponse> {


    public CouponListListener(Context context) {
        super(context);
    }


    @Override
    public void onSuccess(CouponListResponse response) {
        SettingsManager.setCouponPointsPerStep(getContext(), response.pointsPerStep);
        ArrayList<Coupon> coupons = EvneDorApplication.getCacheLayer().getCoupons();
        for (Coupon couponResponse : response.coupons) {
            // contains uses Coupon.equals to match a returned coupon against the cached list; on a
            // match only its parameters are saved, otherwise the whole coupon is saved with the
            // context.
            if (coupons.contains(couponResponse)) {
                couponResponse.saveParameters();
            } else {
                couponResponse.save(getContext());
            }
        }
    }

    @Override
    public void onFailure(SpiceException e) {
    }
}
