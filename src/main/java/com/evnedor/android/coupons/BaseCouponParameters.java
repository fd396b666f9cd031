/*
 * Holds the display and validity settings of one coupon as public fields, and serializes the whole
 * object, every field included, into a JSON string with Gson.
 */
package com.evnedor.android.coupons;

import com.google.gson.Gson;

public class BaseCouponParameters
{
	public String headerType;
	public String headerValue;
	public String[] fieldsToDisplay;
	public String icon;
	/**
	 * Number of hours the coupon stays usable after it is unlocked; Coupon.getInvalidationTime
	 * converts it to milliseconds.
	 */
	public int validTime;
	public String headerSymbol;
	public String title;
	public String backImage;
	public String frontImage;
	public String textColor;
	public String frontButtonColor;
	public String backButtonColor;
	public String frontButtonTextColor;
	public String backButtonTextColor;
    public String terms;
    public String activationText;
    public String frontButtonText;
    public String backButtonText;
    public String expiresAt;

    public String serialize()
    {
        return new Gson().toJson(this);
    }
}
