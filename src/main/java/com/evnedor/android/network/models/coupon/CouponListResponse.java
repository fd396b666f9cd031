/*
 * Data payload for a coupon list: the coupons, totalResults and pointsPerStep.
 */
package com.evnedor.android.network.models.coupon;

import com.evnedor.android.coupons.Coupon;

import java.util.List;

public class CouponListResponse {
	public int totalResults;
	public List<Coupon> coupons;
	public int pointsPerStep;
}
