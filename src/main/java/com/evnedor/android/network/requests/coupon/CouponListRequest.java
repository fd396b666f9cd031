/*
 * Fetches the coupon list for a language pair and user profile. It first looks up the device's
 * city through an external geolocation JSON service, then passes that city id along with the
 * stored filters.
 */
package com.evnedor.android.network.requests.coupon;

import android.content.Context;

import com.evnedor.android.inner.Assistant;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.coupon.CouponListResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListRequest extends EasyApiRequest<CouponListResponse> {

    private int languagePairId;
    private int days;
    private int level;
    /**
     * Boxed, so it may be null; it is passed to the service as is.
     */
    private Integer age;
    private String gender;

    public CouponListRequest(Context context, int languagePairId, int days, int level, Integer age, String gender) {
        super(context);
        this.languagePairId = languagePairId;
        this.days = days;
        this.level = level;
        this.age = age;
        this.gender = gender;
    }

    public ApiResponse<CouponListResponse> executeRequest() {

        // Stays 0 if the lookup or parsing fails. Both exceptions are only printed, and the list
        // request still goes out with cityId 0.
        int cityId = 0;
        try {
            String jsonGeo = Assistant.executeGetHttpRequest("http://api.sypexgeo.net/json/");
            JSONObject object = new JSONObject(jsonGeo);
            cityId = object.getJSONObject("city").getInt("id");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getService().couponList(key, languagePairId, cityId, age, level, days, gender);
    }
}
